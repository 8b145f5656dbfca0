package com.obtetec.recognizer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.TermsOfUseBinding

/** A page opened from Settings: a title and its text (the terms of use); the arrow closes it. */
class TermsOfUse : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = TermsOfUseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
    }
}
