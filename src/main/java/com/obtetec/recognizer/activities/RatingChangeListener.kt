package com.obtetec.recognizer.activities

import android.app.Dialog
import android.widget.RatingBar
import android.widget.Toast

/** The rating dialog's stars: four or more open the store page, fewer thank the user; either way the dialog closes. */
class RatingChangeListener(private val activity: Main, private val dialog: Dialog, private val action: Int) :
    RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        if (!fromUser) return
        dialog.dismiss()
        if (rating >= 4) {
            activity.openPlayStore()
        } else {
            Toast.makeText(activity, "Thanks for your feedback", Toast.LENGTH_SHORT).show()
        }
    }
}
