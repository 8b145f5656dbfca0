package com.obtetec.recognizer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.PrivacyPolicyBinding

/** A page opened from Settings: a title and its text (the privacy policy); the arrow closes it. */
class Privacy_Policy : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = PrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
    }
}
