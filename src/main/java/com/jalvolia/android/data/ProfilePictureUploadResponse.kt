/*
 * Pairs a message with a UserProfile, read from the JSON keys message and user.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class ProfilePictureUploadResponse(
    @SerializedName("message")
    val message: String,
    @SerializedName("user")
    val user: UserProfile
)
