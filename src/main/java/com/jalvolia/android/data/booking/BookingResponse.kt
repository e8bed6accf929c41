/*
 * Maps a booking reply whose status and message may be null but whose booking is typed non-null.
 */
package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

data class BookingResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("booking") val booking: BookingDetail
)
