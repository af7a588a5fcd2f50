/*
 * Bundles a SharedPreference built from the given Context with an ApiService proxy; every new
 * instance calls ApiClient.createRetrofit, which replaces ApiClient.retrofit.
 */
package com.elrotix.xllaundrypartner.repository

import android.content.Context

import com.elrotix.acargo_customer.repository.prefrence.SharedPreference
import com.elrotix.xllaundrypartner.repository.reset.ApiClient
import com.elrotix.xllaundrypartner.repository.reset.ApiService

import org.koin.core.KoinComponent

class RepoModel(context: Context) : KoinComponent {
    var pref: SharedPreference = SharedPreference(context)
    var api = ApiClient.createRetrofit().create(ApiService::class.java)

}
