/*
 * Meets AppKoinComponent by pulling the app's preferences, internet manager, interstitial ads and
 * remote config from Koin.
 */
package com.obtetec.recognizer.Helpers.koin

import com.obtetec.recognizer.Helpers.ADS.AdmobInterstitialAds
import com.obtetec.recognizer.Helpers.RemoteConfigManager
import network.InternetManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import preferences.SharedPreferenceUtils

class DependencyContainer : AppKoinComponent, KoinComponent {
    /**
     * by inject() resolves lazily on first access, so the modules providing these types must be
     * loaded before then.
     */
    override val sharedPreferenceUtils: SharedPreferenceUtils by inject()
    override val internetManager: InternetManager by inject()
    override val admobInterstitialAds: AdmobInterstitialAds by inject()
    override val remoteConfiguration: RemoteConfigManager by inject()
}
