/*
 * Defines five named booking stages; their declaration order sets each constant's ordinal.
 */
package com.jalvolia.android.modules.booking

enum class BookingStep {
    CONTACT_INFO,
    CALENDAR_DATE_TIME,
    PAYMENT,
    PROCESSING_BOOKING,
    CONFIRMATION
}
