package com.obtetec.recognizer.Helpers.koin

import com.obtetec.recognizer.Helpers.ADS.AdmobInterstitialAds
import com.obtetec.recognizer.Helpers.RemoteConfigManager
import network.InternetManager
import preferences.SharedPreferenceUtils

/** The app's shared services, bound in Koin by DependencyContainerModule. */
interface AppKoinComponent {
    val sharedPreferenceUtils: SharedPreferenceUtils
    val internetManager: InternetManager
    val admobInterstitialAds: AdmobInterstitialAds
    val remoteConfiguration: RemoteConfigManager
}
