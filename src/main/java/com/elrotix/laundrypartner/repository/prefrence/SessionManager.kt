/*
 * Stores the login flag as a boolean under is_login in the session file through SharedPreference,
 * and clears that file on request.
 */
package com.elrotix.laundrypartner.repository.prefrence

import android.content.Context

import com.elrotix.acargo_customer.repository.prefrence.SharedPreference

class SessionManager(context: Context) {

    private val sharedPref: SharedPreference = SharedPreference(context)

    object PrefKeys {
        const val IS_LOGIN = "is_login"
    }

    private var isUserLogin: Boolean = false

    /**
     * Reads storage rather than the field, so a fresh instance reports the saved state. Returns
     * false when the flag was never set.
     */
    fun isUserLogin() = sharedPref.getValueBoolien(PrefKeys.IS_LOGIN, false)

    fun setUserLogin(value: Boolean) {
        isUserLogin = value
        sharedPref.save(PrefKeys.IS_LOGIN, value)
    }

    fun clearAllPref() = sharedPref.clearSharedPreference()
}
