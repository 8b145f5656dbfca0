/*
 * Registers one SharedPreferenceUtils wrapping the private "app_preferences" file;
 * androidContext() only works if Koin was started with an Android context.
 */
package com.obtetec.recognizer.Helpers.koin

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import preferences.SharedPreferenceUtils

val SharedPreferenceUtilsModule = module{
    single<SharedPreferenceUtils> {
        SharedPreferenceUtils(androidContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE))
    }
}
