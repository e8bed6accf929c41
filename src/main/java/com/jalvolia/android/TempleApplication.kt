/*
 * Sets up app-wide state when the process starts by storing itself as the shared context, then
 * initializing the payment helper and the connectivity manager.
 */
package com.jalvolia.android

import android.app.Application
import android.content.Context

import com.jalvolia.android.payment.RazorpayHelper
import com.jalvolia.android.utils.Constants
import com.jalvolia.android.utils.NetworkConnectivityManager

/**
 * Application class for the temple app
 */
class TempleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set first, so the calls after it in this method can already read it.
        Constants.APPLICATION_CONTEXT = this
        // Initialize Razorpay
        RazorpayHelper.initialize()
        //Initialize NetworkConnectivityManager
        NetworkConnectivityManager.getInstance(this)
    }
}
