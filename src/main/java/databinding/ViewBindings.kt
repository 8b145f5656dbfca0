package databinding

import android.view.View

/** The child with this id; a missing one fails the way generated view bindings do. */
internal fun <T : View> View.requireView(id: Int): T = findViewById(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
