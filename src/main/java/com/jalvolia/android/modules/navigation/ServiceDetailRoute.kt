/*
 * Shows a service's detail screen and, when requested, a full-screen booking flow over it. A
 * remembered NavigationState is handed to the detail screen. When its showBookingFlow is set and
 * bookingData is non-null, this route draws the booking coordinator on top. Both exits of the flow
 * close it through that state, and completion also opens the orders list.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.booking.BookingCoordinatorScreen
import com.jalvolia.android.modules.main.ServiceDetailScreen

/**
 * Service Detail Screen
 */
internal class ServiceDetailRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        val serviceSlug = navBackStackEntry.arguments?.getString("serviceSlug") ?: ""
        // getBoolean returns false for a missing key, so direct booking is off unless the argument
        // is present and true.
        val directBooking = navBackStackEntry.arguments?.getBoolean("directBooking") ?: false
        // remember keeps one NavigationState across recompositions, so flags set through it
        // persist while this destination stays composed.
        val navigationState = remember { NavigationState() }

        ServiceDetailScreen(
            serviceSlug = serviceSlug,
            navController = navController,
            navigationState = navigationState,
            directBooking = directBooking
        )

        // Booking Flow Overlay
        if (navigationState.showBookingFlow && navigationState.bookingData != null) {
            // Placed after ServiceDetailScreen with an opaque fill, so it is drawn over the detail
            // screen and hides it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                // The `!!` relies on the null check above. Completion ignores its result, closes
                // the flow, then navigates.
                BookingCoordinatorScreen(
                    initialBookingData = navigationState.bookingData!!,
                    navController = navController,
                    onCompleteBooking = { _ ->
                        navigationState.closeBookingFlow()
                        // Navigate to My Orders
                        navController.navigate("my_orders")
                    },
                    onDismiss = {
                        navigationState.closeBookingFlow()
                    }
                )
            }
        }
    }
}
