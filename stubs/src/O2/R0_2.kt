// Stands in for the messaging service's intent handler.
package O2

import android.content.Intent

fun interface R0_2 { fun a(intent: Intent) }
