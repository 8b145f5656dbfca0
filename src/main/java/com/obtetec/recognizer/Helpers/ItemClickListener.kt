package com.obtetec.recognizer.Helpers

interface ItemClickListener {
    fun onItemClick(position: Int)
}
