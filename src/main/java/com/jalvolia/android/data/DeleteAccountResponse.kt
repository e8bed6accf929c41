/*
 * Holds a delete-account reply, reading its success flag and message from JSON keys through Gson.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class DeleteAccountResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String
)
