// Stands in for the AndroidX font callback told when a typeface is retrieved.
package K

import android.graphics.Typeface

fun interface b_2 { fun j(typeface: Typeface) }
