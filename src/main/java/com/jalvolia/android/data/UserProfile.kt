/*
 * Holds a user profile parsed by Gson, where only id, name, email and mobile are non-null types
 * and the rest default to null.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * profilePicture is read from the JSON key profile_picture; the other fields use their Kotlin
 * names as keys.
 */
data class UserProfile(
    val id: Int,
    val name: String,
    val email: String,
    val mobile: String,
    val dob: String? = null,
    val gender: String? = null,
    val address1: String? = null,
    val address2: String? = null,
    val pincode: String? = null,
    val country: String? = null,
    val state: String? = null,
    val city: String? = null,
    @SerializedName("profile_picture")
    val profilePicture: String? = null
)
