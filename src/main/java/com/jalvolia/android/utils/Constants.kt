/*
 * Holds app-wide values: payment gateway keys and checkout color, payment status strings, and a
 * shared application Context.
 */
package com.jalvolia.android.utils

import android.content.Context

/**
 * Application-wide constants.
 */
object Constants {
    // Razorpay keys
    const val RAZORPAY_TEST_KEY = "YOUR_RAZORPAY_KEY_ID"
    const val RAZORPAY_LIVE_KEY = "YOUR_RAZORPAY_KEY_ID"

    // Theme color for Razorpay checkout
    const val RAZORPAY_THEME_COLOR = "#3399cc"

    /**
     * Always resolves to the test key, so the live key is not used here.
     */
    val RAZORPAY_KEY: String = RAZORPAY_TEST_KEY

    // Payment status constants
    object PaymentStatus {
        const val CREATED = "created"
        const val AUTHORIZED = "authorized"
        const val CAPTURED = "captured"
        const val REFUNDED = "refunded"
        const val FAILED = "failed"
    }
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var APPLICATION_CONTEXT: Context
}
