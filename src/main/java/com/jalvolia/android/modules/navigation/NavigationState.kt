package com.jalvolia.android.modules.navigation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jalvolia.android.data.booking.BookingData

/**
 * 🔥 CENTRALIZED STATE MANAGEMENT
 * 
 * This keeps all navigation and booking state in one place
 */
class NavigationState {
    /**
     * Slug of the service currently being viewed in detail
     * Non-null when a service detail bottom sheet should be shown
     */
    var serviceDetailSlug: String? by mutableStateOf(null)

    /**
     * Whether the service detail bottom sheet is currently visible
     */
    var showServiceDetailBottomSheet: Boolean by mutableStateOf(false)

    /**
     * Whether the booking flow is currently active
     */
    var showBookingFlow: Boolean by mutableStateOf(false)

    /**
     * Current booking data being used
     * Non-null when booking flow is active
     */
    var bookingData: BookingData? by mutableStateOf(null)

    /**
     * Open service detail bottom sheet
     */
    fun openServiceDetail(serviceSlug: String) {
        // The slug is set before the sheet is shown, so the sheet is never visible while the slug
        // is still null.
        serviceDetailSlug = serviceSlug
        showServiceDetailBottomSheet = true
    }

    /**
     * Close service detail bottom sheet
     */
    fun closeServiceDetail() {
        // The sheet is hidden before the slug is cleared, so a visible sheet never reads a null
        // slug.
        showServiceDetailBottomSheet = false
        serviceDetailSlug = null
    }

    /**
     * Start the booking flow with initial booking data
     */
    fun startBookingFlow(initialBookingData: BookingData) {
        // The data is set before the flow is shown, so an active flow always has booking data.
        // Starting the flow also closes the detail sheet, so the two never show at once.
        bookingData = initialBookingData
        showBookingFlow = true
        showServiceDetailBottomSheet = false
        serviceDetailSlug = null
    }

    /**
     * Close booking flow
     */
    fun closeBookingFlow() {
        // The flow is hidden before its data is cleared, for the same reason.
        showBookingFlow = false
        bookingData = null
    }
}
