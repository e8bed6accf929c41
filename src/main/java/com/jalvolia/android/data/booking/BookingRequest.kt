/*
 * Holds the booking submission body, which Gson writes with snake_case keys. Form answers go as a
 * flat string map and contact details as a nested object.
 */
package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

/**
 * slotId and date default to null, and Gson leaves null fields out unless serializeNulls is set.
 */
data class BookingRequest(
    @SerializedName("slot_id") val slotId: Int? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("booking_count") val bookingCount: Int,
    @SerializedName("form_data") val formData: Map<String, String>,
    @SerializedName("payment_id") val paymentId: String,
    @SerializedName("payment_amount") val paymentAmount: Int,
    @SerializedName("contact_info") val contactInfo: ContactInfo,
)
