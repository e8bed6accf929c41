/*
 * Composes the service detail body from state holders it is given but does not create. It reads
 * the detail, loading flag, error and booking count, and hands them with three callbacks to
 * ServiceDetailContent. The count callback writes the count holder, Book now passes the current
 * detail and count to handleBookNow, and Retry runs loadServiceDetails with every holder, so its
 * results land back in the same states this body reads.
 */
package com.jalvolia.android.modules.main

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.data.ServiceDetail
import com.jalvolia.android.modules.navigation.NavigationState

// Scaffold body: renders the service details inside the given padding.
internal class ServiceDetailScaffoldBody(
    private val scrollState: ScrollState,
    private val navigationState: NavigationState?,
    private val navController: NavController?,
    private val onBookingStarted: () -> Unit,
    private val networkLayer: NetworkLayer,
    private val serviceSlug: String,
    private val directBooking: Boolean,
    private val serviceDetailState: MutableState<ServiceDetail?>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val bookingCountState: MutableState<Int>,
) : @Composable (PaddingValues) -> Unit {
    /**
     * Reading the four values here subscribes this composable to those states, so any write to
     * them, including one made by the retry load, recomposes the body.
     */
    @Composable
    override fun invoke(
        paddingValues: PaddingValues,
    ) {
        val serviceDetail = serviceDetailState.value
        val isLoading = isLoadingState.value
        val error = errorState.value
        val bookingCount = bookingCountState.value

        // Remembered with no keys, so one lambda is kept at this call site across recompositions.
        val onCountChange: (Int) -> Unit = remember({
            { newCount ->
                bookingCountState.value = newCount
            }
        })

        val onBookNow: () -> Unit = remember(
            navigationState,
            navController,
            onBookingStarted
        ) {
            // The detail and count are read when the button is clicked, not taken from the values
            // captured above, so the latest state is used. While no detail is loaded, the click
            // returns without doing anything.
            fun() {
                val detail = serviceDetailState.value
                    ?: return
                handleBookNow(
                    detail,
                    bookingCountState.value,
                    navigationState,
                    navController,
                    onBookingStarted
                )
            }
        }
        // Keyed on every plain value loadServiceDetails needs, so a changed slug, booking mode or
        // navigation target gives a fresh retry function.
        val onRetry: () -> Unit = remember(
            networkLayer,
            serviceSlug,
            directBooking,
            navigationState,
            navController,
            onBookingStarted
        ) {
            fun() {
                loadServiceDetails(
                    networkLayer,
                    serviceSlug,
                    isLoadingState,
                    errorState,
                    directBooking,
                    navigationState,
                    navController,
                    onBookingStarted,
                    serviceDetailState,
                    bookingCountState
                )
            }
        }
        ServiceDetailContent(
            serviceDetail = serviceDetail,
            isLoading = isLoading,
            error = error,
            bookingCount = bookingCount,
            scrollState = scrollState,
            onBookingCountChange = onCountChange,
            onBookNowClick = onBookNow,
            onRetryClick = onRetry,
            false,
            modifier = Modifier.padding(paddingValues)
        )
    }
}
