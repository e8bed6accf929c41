/*
 * Pairs an optional message with a required user profile.
 */
package com.jalvolia.android.data

data class UserResponse(
    val message: String? = null,
    val user: UserProfile
)
