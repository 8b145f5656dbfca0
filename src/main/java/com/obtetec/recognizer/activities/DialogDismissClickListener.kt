/*
 * Click listener that only dismisses the dialog it was given. Every action code, including
 * unlisted ones through else, ends in the same dismiss call, so the number only tells which button
 * it is attached to.
 */
package com.obtetec.recognizer.activities

import android.app.Dialog
import android.view.View

class DialogDismissClickListener(private val dialog: Dialog, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                dialog?.dismiss()
            }
            1 -> {
                dialog.dismiss()
            }
            2 -> {
                dialog?.dismiss()
            }
            3 -> {
                dialog?.dismiss()
            }
            4 -> {
                dialog.dismiss()
            }
            5 -> {
                dialog.dismiss()
            }
            6 -> {
                dialog?.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
