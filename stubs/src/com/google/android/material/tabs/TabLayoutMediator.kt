// Stands in for com.google.android.material.tabs.TabLayoutMediator: one tab per ViewPager2 page, tab and page kept
// in step, tabs remade when the pager's adapter changes.
package com.google.android.material.tabs

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class TabLayoutMediator(
    private val tabLayout: TabLayout,
    private val viewPager: ViewPager2,
    private val tabConfigurationStrategy: TabConfigurationStrategy
) {
    fun interface TabConfigurationStrategy {
        fun onConfigureTab(tab: TabLayout.Tab, position: Int)
    }

    private var adapter: RecyclerView.Adapter<*>? = null

    private var isAttached = false

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (tabLayout.selectedTabPosition != position && position < tabLayout.tabCount) {
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        }
    }

    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = viewPager.setCurrentItem(tab.position, true)
        override fun onTabUnselected(tab: TabLayout.Tab) {}
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = populateTabsFromPagerAdapter()
    }

    fun attach() {
        check(!isAttached) { "TabLayoutMediator is already attached" }
        val pagerAdapter = viewPager.adapter
            ?: throw IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter")
        adapter = pagerAdapter
        isAttached = true
        viewPager.registerOnPageChangeCallback(pageCallback)
        tabLayout.addOnTabSelectedListener(tabListener)
        pagerAdapter.registerAdapterDataObserver(dataObserver)
        populateTabsFromPagerAdapter()
    }

    private fun populateTabsFromPagerAdapter() {
        tabLayout.removeAllTabs()
        val count = adapter?.getItemCount() ?: return
        for (i in 0 until count) {
            val tab = tabLayout.newTab()
            tabConfigurationStrategy.onConfigureTab(tab, i)
            tabLayout.addTab(tab, false)
        }
        if (count > 0) tabLayout.selectTab(tabLayout.getTabAt(minOf(viewPager.currentItem, count - 1)))
    }
}
