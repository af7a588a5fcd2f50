/*
 * Two stateless checks: whether the active network reports connected, which is false when there is
 * no active network, and whether a string matches Android's email address pattern.
 */
package com.elrotix.xllaundrypartner.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns

object GlobalMethods {

    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
