package com.obtetec.recognizer.activities

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    @Test
    fun listsTheThreePlansWithTheirPrices() {
        AppStart.pointSettingsAtStandIns()
        val subscription = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        runUntil { subscription.binding.progressBar.visibility == View.GONE }

        val texts = AppStart.texts(subscription.binding.planList)
        assertTrue(texts.toString(), texts.containsAll(listOf("Premium yearly", "$29.99", "Premium monthly", "$4.99", "Premium weekly", "$1.99")))
        assertEquals(3, subscription.binding.planList.adapter!!.itemCount)
    }
}
