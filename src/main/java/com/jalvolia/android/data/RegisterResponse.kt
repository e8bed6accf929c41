/*
 * Holds a message and an email string, both non-null and with no defaults.
 */
package com.jalvolia.android.data

data class RegisterResponse(
    val message: String,
    val email: String
)
