/*
 * Koin module that provides one shared AdmobInterstitialAds instance.
 */
package com.obtetec.recognizer.Helpers.koin

import com.obtetec.recognizer.Helpers.ADS.AdmobInterstitialAds
import org.koin.dsl.module

val AdsModule = module {
    single<AdmobInterstitialAds> { AdmobInterstitialAds() }
}
