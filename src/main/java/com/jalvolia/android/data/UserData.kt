/*
 * Holds a user's id, name and email as plain values.
 */
package com.jalvolia.android.data

data class UserData(
    val id: Int,
    val name: String,
    val email: String
)
