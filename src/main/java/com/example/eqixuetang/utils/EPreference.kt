/*
 * Keeps the phone in the private preferences file EPreference under the key phone, fetched through
 * Utils' context on each access. Setting it uses apply, so the value is readable at once and
 * written to disk in the background.
 */
package com.example.eqixuetang.utils

import android.content.Context
import android.content.SharedPreferences
import com.songbai.apparms.utils.Utils

/**
 * The signed-in user's settings; the phone is "" until LoginActivity stores one.
 */
class EPreference private constructor() {

    var phone: String
        get() = preferences().getString(KEY_PHONE, "") ?: ""
        set(value) = preferences().edit().putString(KEY_PHONE, value).apply()

    private fun preferences(): SharedPreferences =
        Utils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    companion object {
        private const val NAME = "EPreference"
        private const val KEY_PHONE = "phone"
        private val instance = EPreference()

        @JvmStatic
        fun get() = instance
    }
}
