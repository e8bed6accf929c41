package com.jalvolia.android.data.booking

/**
 * Mutable state of a booking in progress.
 */
data class BookingData(
    // Service context
    val serviceId: Int = 0,
    val serviceSlug: String = "",
    val serviceName: String = "",
    val isDonation: Boolean = false,
    val minPrice: Int = 0,

    // Date & time
    var selectedDate: String = "",
    var selectedSlotId: Int = 0,
    var bookingCount: Int = 1,

    // Contact info
    var contactInfo: ContactInfo = ContactInfo(),
    var formData: MutableMap<String, String> = mutableMapOf(),

    // Payment mode, "no" by default
    val purchasable: String = "no",

    // Amount edited by the user, if any
    var editedAmount: Int? = null
)
