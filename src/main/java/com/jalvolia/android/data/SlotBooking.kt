/*
 * Holds one booking as Gson reads it from JSON: the service, an optional slot and time window, the
 * booker's contact details and the payment fields. Each property is bound by @SerializedName to a
 * snake_case key, so a Kotlin property can be renamed freely but the key strings must match the
 * JSON.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key missing from the JSON can leave even a non-null type
 * such as email holding null. bookingDataId and userId are Any?, so a JSON number arrives as a
 * Double. isBookedByGroundStaff needs a JSON number, not true or false.
 */
data class SlotBooking(
    @SerializedName("id") val id: Int,
    @SerializedName("order_id") val orderId: Int,
    @SerializedName("service_id") val serviceId: Int,
    @SerializedName("slot_id") val slotId: Int?,
    @SerializedName("date") val date: String?,
    @SerializedName("type") val type: String,
    @SerializedName("from_time") val fromTime: String?,
    @SerializedName("to_time") val toTime: String?,
    @SerializedName("status") val status: String,
    @SerializedName("attendee_count") val attendeeCount: Int?,
    @SerializedName("form_data") val formData: String?,
    @SerializedName("payment_id") val paymentId: String,
    @SerializedName("payment_amount") val paymentAmount: String,
    @SerializedName("comment") val comment: String?,
    @SerializedName("booked_by") val bookedBy: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("booking_data_id") val bookingDataId: Any?,
    @SerializedName("firstname") val firstname: String,
    @SerializedName("lastname") val lastname: String,
    @SerializedName("email") val email: String,
    @SerializedName("mobile") val mobile: String,
    @SerializedName("address1") val address1: String?,
    @SerializedName("address2") val address2: String?,
    @SerializedName("pincode") val pincode: String?,
    @SerializedName("country") val country: String,
    @SerializedName("user_id") val userId: Any?,
    @SerializedName("is_booked_by_ground_staff") val isBookedByGroundStaff: Int,
    @SerializedName("payment_method") val paymentMethod: String?,
    @SerializedName("payment_reference") val paymentReference: String?,
    @SerializedName("payment_status") val paymentStatus: String?,
    @SerializedName("payment_notes") val paymentNotes: String?
)
