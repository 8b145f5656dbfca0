package com.obtetec.recognizer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.FavoritesBinding

/**
 * The favourites page opened from Settings: a title and, as no song is marked favourite yet, its
 * empty-list text; the arrow closes it.
 */
class Favorites : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FavoritesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.setOnClickListener { finish() }
    }
}
