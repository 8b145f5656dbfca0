/*
 * Reports whether the active network is connected. A missing connectivity service or no active
 * network counts as offline.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

class InternetManager(private val context: Context) {

    @Suppress("DEPRECATION")
    fun isInternetConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
