/*
 * Shows the saved search history as a vertical list. The layout is inflated by hand, each required
 * view is checked, and the views are wrapped in a binding. The history is then read from the
 * database helper to set the empty-state panel, the list adapter and the song count label. The
 * back arrow goes back through the superclass back handling.
 */
package com.obtetec.recognizer.activities

import app.obtetec.adapters.HistoryAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.recognizer.Helpers.SearchHistoryDbHelper
import com.obtetec.recognizer.R
import databinding.FindedHistoryBinding
import insets.InsetsHelper

class FindedHistory : AppCompatActivity() {

    lateinit var binding: FindedHistoryBinding
    var adapter: HistoryAdapter? = null
    var historyHelper: SearchHistoryDbHelper? = null

    companion object {
        const val DEFAULT_VALUE = 0

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_finded_history, null, false)

        // Looks up a required child of the inflated layout and fails like generated view binding does
        fun <T : View> requireChild(id: Int): T = root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))

        val historyFindsLay = requireChild<LinearLayout>(R.id.historyFindsLay)
        val linearLayout = requireChild<RelativeLayout>(R.id.linearLayout)
        // These lookups keep no reference; they only make onCreate throw if the layout lacks that
        // view.
        requireChild<ImageView>(R.id.historyEmptyImage)
        val arrow = requireChild<ImageView>(R.id.arrow)
        val progressBar = requireChild<ProgressBar>(R.id.progressBar)
        val recyclerView = requireChild<RecyclerView>(R.id.recyclerView)
        requireChild<RelativeLayout>(R.id.listLayout)
        requireChild<ImageView>(R.id.historyIcon)
        val songCount = requireChild<TextView>(R.id.songCount)
        // The cast expects the layout root to be a RelativeLayout; any other root throws
        // ClassCastException here, before setContentView runs.
        binding = FindedHistoryBinding(
            root as RelativeLayout,
            historyFindsLay,
            linearLayout,
            arrow,
            progressBar,
            recyclerView,
            songCount
        )
        setContentView(root)

        // With decor fitting turned off, the content draws behind the system bars, so insets for
        // the header are applied next.
        WindowCompat.setDecorFitsSystemWindows(this.window, false)
        InsetsHelper.insetsViews(binding.linearLayout, 1, 20, 1, 0)
        binding.arrow.setOnClickListener {
            super.onBackPressed()
        }

        binding.progressBar.visibility = View.GONE
        historyHelper = SearchHistoryDbHelper(applicationContext)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        // With no item animator, list updates are not animated.
        binding.recyclerView.itemAnimator = null
        // historySongs is read here and again for the adapter. The empty panel shows only when the
        // count is 0; with 3 songs it is hidden.
        val numberOfItems: Int = historyHelper!!.historySongs.size
        binding.historyFindsLay.visibility = if (numberOfItems >= 1) View.GONE else View.VISIBLE
        binding.recyclerView.setItemViewCacheSize(20)

        adapter = historyHelper?.historySongs?.let {
            HistoryAdapter(
                this,
                it
            )
        }

        binding.recyclerView.adapter = adapter
        // With 5 songs in the adapter, the label reads "5 Songs".
        val text = "${adapter?.songs?.size.toString()} Songs"
        binding.songCount.text = text
    }
}
