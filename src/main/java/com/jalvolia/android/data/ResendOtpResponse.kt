/*
 * Holds a message and email; status defaults to true when the constructor omits it.
 */
package com.jalvolia.android.data

data class ResendOtpResponse(
    val message: String,
    val email: String,
    val status: Boolean = true
)
