package com.elrotix.xllaundrypartner

import android.app.Application

import com.onesignal.OneSignal
import com.elrotix.xllaundrypartner.repository.RepoModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * The application named in the manifest. It starts push before any screen reads its ids, and
 * Koin with the one RepoModel that BaseActivity injects and BaseFragment takes from the root scope.
 */
class LaundryPartnerApp : Application() {

    override fun onCreate() {
        super.onCreate()
        OneSignal.startInit(this).init()
        startKoin {
            androidContext(this@LaundryPartnerApp)
            modules(module { single { RepoModel(androidContext()) } })
        }
    }
}
