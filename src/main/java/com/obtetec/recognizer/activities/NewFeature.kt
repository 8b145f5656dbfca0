package com.obtetec.recognizer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.NewFeatureBinding

/**
 * A page opened from Settings: a title and its text (help: what the app does and how to use it);
 * the arrow closes it.
 */
class NewFeature : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = NewFeatureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
    }
}
