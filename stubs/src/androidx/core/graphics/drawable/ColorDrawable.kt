// Stands in for androidx.core.graphics.drawable's Int.toDrawable(): a ColorDrawable of the color.
package androidx.core.graphics.drawable

import android.graphics.drawable.ColorDrawable

fun Int.toDrawable(): ColorDrawable = ColorDrawable(this)
