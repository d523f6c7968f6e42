package com.belriro.shop.sasamalaysia.constants

import android.content.Context
import androidx.preference.PreferenceManager

/** Keeps the first-launch flag: while it is set, the intro slider is still to be shown. */
class SessionManager {
    fun setFirstTimeLaunch(context: Context, firstTimeLaunch: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(FIRST_TIME_LAUNCH, firstTimeLaunch).apply()
    }

    fun isFirstTimeLaunch(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRST_TIME_LAUNCH, true)

    private companion object {
        const val FIRST_TIME_LAUNCH = "isFirstTimeLaunch"
    }
}
