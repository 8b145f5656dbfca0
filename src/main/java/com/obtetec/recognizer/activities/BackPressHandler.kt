/*
 * Turns each back press that reaches this enabled callback into a non-cancelable dialog built from
 * close_dialog, instead of the default back action. Its three buttons get click listeners: two act
 * on the Main activity, and the third is tied to this dialog.
 */
package com.obtetec.recognizer.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.obtetec.recognizer.R

class BackPressHandler(private val activity: Main) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.close_dialog)

        val closeButton = dialog.findViewById<Button>(R.id.p_cerrar)
        val minimizeButton = dialog.findViewById<Button>(R.id.p_minimizar)
        val cancelButton = dialog.findViewById<Button>(R.id.p_cancelar)

        closeButton.setOnClickListener(MainViewClickListener(activity, 0))
        minimizeButton.setOnClickListener(MainViewClickListener(activity, 1))
        cancelButton.setOnClickListener(DialogDismissClickListener(dialog, 0))

        val window = dialog.window
        // The transparent drawable removes the default window background, so only the layout's own
        // drawing shows.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside touches cannot dismiss it, so the buttons are the way out.
        dialog.setCancelable(false)
        dialog.show()
    }

}
