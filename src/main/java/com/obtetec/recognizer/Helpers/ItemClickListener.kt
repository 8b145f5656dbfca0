package com.obtetec.recognizer.Helpers

/** A click on the list item at [position]. */
interface ItemClickListener {
    fun onItemClick(position: Int)
}
