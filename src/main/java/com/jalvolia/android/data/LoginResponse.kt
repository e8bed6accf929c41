/*
 * Holds a login message, plus a user and a token that may be null.
 */
package com.jalvolia.android.data

data class LoginResponse(
    val message: String,
    val user: UserData? = null,
    val token: String? = null
)
