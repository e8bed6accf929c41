/*
 * Gson fills an order from snake_case JSON keys, nesting customer info, metadata and a list of
 * slot bookings. Getters in the class body forward customer fields and read the booking date,
 * times and type from the first slot booking. attendeeCount adds up every booking's count, with
 * null counted as 0, and gives null instead of 0. For example, counts 2 and null give 2, and all
 * null give null.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Getters in the body are recomputed on every access and are left out of equals, hashCode and
 * toString, which use only the constructor fields.
 */
data class Order(
    @SerializedName("id")
    val id: Int,
    
    @SerializedName("order_number")
    val orderNumber: String,
    
    @SerializedName("user_id")
    val userId: Int,
    
    @SerializedName("booked_by")
    val bookedBy: Any?,
    
    @SerializedName("payment_id")
    val paymentId: String,
    
    @SerializedName("total_amount")
    val totalAmount: String,
    
    @SerializedName("total_bookings")
    val totalBookings: Int,
    
    @SerializedName("status")
    val status: String,
    
    @SerializedName("booking_type")
    val bookingType: String,
    
    @SerializedName("customer_info")
    val customerInfo: CustomerInfo,
    
    @SerializedName("metadata")
    val metadata: OrderMetadata,
    
    @SerializedName("created_at")
    val createdAt: String,
    
    @SerializedName("updated_at")
    val updatedAt: String,
    
    @SerializedName("slot_bookings")
    val slotBookings: List<SlotBooking>
) {
    // Computed properties for easier access
    val firstname: String get() = customerInfo.firstname
    val lastname: String get() = customerInfo.lastname
    val email: String get() = customerInfo.email
    val mobile: String get() = customerInfo.mobile
    val address1: String? get() = customerInfo.address1
    val address2: String? get() = customerInfo.address2
    val pincode: String? get() = customerInfo.pincode
    val country: String get() = customerInfo.country
    /**
     * This is the raw total_amount string, not a parsed number.
     */
    val paymentAmount: String get() = totalAmount
    
    // Get the first slot booking if available
    val primarySlotBooking: SlotBooking? get() = slotBookings.firstOrNull()
    
    // Booking details - get from slot booking or order level
    val date: String? get() = primarySlotBooking?.date
    /**
     * Like date, fromTime and toTime return null when slotBookings is empty.
     */
    val fromTime: String? get() = primarySlotBooking?.fromTime
    val toTime: String? get() = primarySlotBooking?.toTime
    /**
     * An empty slotBookings list, or a null first-booking type, falls back to the order-level
     * bookingType.
     */
    val type: String get() = primarySlotBooking?.type ?: bookingType
    
    // Calculate total attendees from all slot bookings
    val attendeeCount: Int? get() = slotBookings.sumOf { it.attendeeCount ?: 0 }.takeIf { it > 0 }
}
