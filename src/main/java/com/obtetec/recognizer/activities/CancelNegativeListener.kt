package com.obtetec.recognizer.activities

import android.content.DialogInterface

/** A dialog's negative button: it closes the dialog. */
class CancelNegativeListener(private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
