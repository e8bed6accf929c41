/*
 * Runs a booking flow as a step machine: contact info, then date and time (skipped for donations),
 * payment, booking submission and confirmation. All flow state lives in remembered Compose state,
 * and each step screen gets callbacks that update bookingData and set currentStep to the next
 * step. A successful payment posts a booking request to the service's book endpoint, and its
 * callback moves to confirmation or back to payment. A processing timeout bumps bookingAttempt so
 * a late response is ignored, then restarts at contact info. System back and each screen's back
 * action share one handler.
 */
package com.jalvolia.android.modules.booking

import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.data.booking.BookingRequest
import com.jalvolia.android.data.booking.BookingResponse
import com.jalvolia.android.data.booking.ContactInfo

/**
 * initialBookingData seeds the flow; onCompleteBooking receives the final booking data when
 * confirmation completes; onDismiss runs on back from the first or last step.
 */
@Composable
fun BookingCoordinatorScreen(
    initialBookingData: BookingData,
    navController: NavController? = null,
    onCompleteBooking: (BookingData) -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // State is kept with remember, not rememberSaveable, so it lasts across recompositions but not
    // across activity recreation.
    var currentStep by remember { mutableStateOf(BookingStep.CONTACT_INFO) }
    // Read only on first composition; later changes to initialBookingData do not reset the flow.
    var bookingData by remember { mutableStateOf(initialBookingData) }
    // Empty until a payment succeeds, then sent in the booking request and shown on confirmation.
    var paymentId by remember { mutableStateOf("") }
    var bookingId by remember { mutableStateOf(0) }
    var showPaymentErrorDialog by remember { mutableStateOf(false) }
    // Bumped when processing times out, so the pending booking request no longer drives the flow
    var bookingAttempt by remember { mutableStateOf(0) }

    val context = LocalContext.current
    // Created once per composition and reused by every booking submission.
    val networkLayer = remember { NetworkLayer(context) }

    // Handle back navigation
    val handleBackNavigation = remember(onDismiss) {
        {
            // The lambda is remembered, but it reads currentStep and bookingData through their
            // state objects, so it always sees the current values.
            when (currentStep) {
                BookingStep.CONTACT_INFO -> {
                    // First step - dismiss the booking flow
                    onDismiss()
                }
                BookingStep.CALENDAR_DATE_TIME -> {
                    // Go back to contact info
                    currentStep = BookingStep.CONTACT_INFO
                }
                BookingStep.PAYMENT -> {
                    // Go back to date/time selection (or contact info for donations)
                    if (bookingData.isDonation) {
                        currentStep = BookingStep.CONTACT_INFO
                    } else {
                        currentStep = BookingStep.CALENDAR_DATE_TIME
                    }
                }
                // bookingAttempt is not changed here, so a response that arrives afterwards can
                // still move the step.
                BookingStep.PROCESSING_BOOKING -> {
                    // Go back to payment
                    currentStep = BookingStep.PAYMENT
                }
                BookingStep.CONFIRMATION -> {
                    // Booked and paid - leave the booking flow
                    onDismiss()
                }
            }
        }
    }

    // Handle system back button
    BackHandler { handleBackNavigation() }

    // The form map is copied into a mutable map before storing it in bookingData.
    val handleContactInfoCollected = remember {
        { contactInfo: ContactInfo, formData: Map<String, String> ->
            bookingData =
                bookingData.copy(contactInfo = contactInfo, formData = formData.toMutableMap())
            if (bookingData.isDonation) {
                currentStep = BookingStep.PAYMENT
            } else {
                currentStep = BookingStep.CALENDAR_DATE_TIME
            }
        }
    }

    val handleDateTimeSelected = remember {
        { date: String, slotId: Int ->
            bookingData = bookingData.copy(selectedDate = date, selectedSlotId = slotId)
            currentStep = BookingStep.PAYMENT
        }
    }

    // Takes the booking data returned by the payment screen and treats it as the final version
    // before submitting.
    val handlePaymentSuccess = remember(networkLayer, context) {
        { updatedBookingData: BookingData, pId: String ->
            bookingData = updatedBookingData
            paymentId = pId

            // Show booking processing step
            currentStep = BookingStep.PROCESSING_BOOKING

            // Submit booking to API
            val finalAmount =
                if (bookingData.isDonation && bookingData.editedAmount != null) bookingData.editedAmount!! else bookingData.minPrice * bookingData.bookingCount
            // Slot and date are sent as null for donations, since no calendar step ran.
            val bookingRequest = BookingRequest(
                slotId = if (bookingData.isDonation) null else bookingData.selectedSlotId,
                date = if (bookingData.isDonation) null else bookingData.selectedDate,
                bookingCount = bookingData.bookingCount,
                formData = bookingData.formData,
                paymentId = paymentId,
                paymentAmount = finalAmount,
                contactInfo = bookingData.contactInfo
            )

            Log.d("BookingCoordinator", "Sending booking request: $bookingRequest")
            // Captured when the request is sent; if a timeout raises bookingAttempt before the
            // reply, the values differ and the result is dropped.
            val attempt = bookingAttempt

            networkLayer.post(
                endpoint = "/services/${bookingData.serviceSlug}/book",
                body = bookingRequest,
                responseType = BookingResponse::class.java
            ) { result ->
                if (attempt != bookingAttempt) return@post
                // All three outcomes leave the processing step: success goes forward, errors go
                // back to payment.
                when (result) {
                    is NetworkResult.Success -> {
                        // Stored before switching to confirmation, which displays it.
                        bookingId = result.data.booking.id
                        Log.d(
                            "BookingCoordinator",
                            "Booking success! ID: $bookingId, Payment ID: $paymentId"
                        )
                        currentStep = BookingStep.CONFIRMATION
                    }

                    is NetworkResult.Error -> {
                        Log.e("BookingCoordinator", "Booking error response: ${result.errorResponse}")
                        // Falls back to a fixed text when the server gave no error body or
                        // message.
                        val errorMessage = result.errorResponse?.message ?: "Unknown error"
                        Toast.makeText(
                            context,
                            "Booking failed: $errorMessage",
                            Toast.LENGTH_LONG
                        ).show()
                        // The old paymentId stays in state until the next successful payment
                        // overwrites it.
                        currentStep = BookingStep.PAYMENT
                    }

                    is NetworkResult.Exception -> {
                        Log.e("BookingCoordinator", "Booking exception", result.e)
                        val errorMessage = result.e.message ?: "Unknown error"
                        Toast.makeText(
                            context,
                            "Network error: $errorMessage",
                            Toast.LENGTH_LONG
                        ).show()
                        currentStep = BookingStep.PAYMENT
                    }
                }
            }
        }
    }

    // The error code and message are not shown; only the generic dialog flag is set.
    val handlePaymentFailure = remember {
        { code: String, message: String? -> showPaymentErrorDialog = true }
    }

    // Sends the bookingData current when confirmation completes, including contact, date and
    // payment changes.
    val handleBookingComplete = remember(onCompleteBooking) {
        {
            onCompleteBooking(bookingData)
        }
    }

    // Exactly one step screen is composed at a time; switching currentStep replaces it.
    when (currentStep) {
        BookingStep.CONTACT_INFO -> {
            ContactInfoScreen(
                bookingData = bookingData,
                onContactInfoCollected = handleContactInfoCollected,
                navController = null,
                onBackPressed = handleBackNavigation
            )
        }

        BookingStep.CALENDAR_DATE_TIME -> {
            CalendarDateTimeScreen(
                bookingData = bookingData,
                onDateTimeSelected = handleDateTimeSelected,
                navController = null,
                onBackPressed = handleBackNavigation
            )
        }

        BookingStep.PAYMENT -> {
            PaymentScreen(
                bookingData = bookingData,
                navController = null,
                onPaymentSuccess = handlePaymentSuccess,
                onPaymentFailure = handlePaymentFailure,
                onBackPressed = handleBackNavigation
            )
        }

        BookingStep.PROCESSING_BOOKING -> {
            // Remembered only while this step is composed; it is recreated each time processing
            // starts.
            val onTimeout = remember(context) {
                {
                    Toast.makeText(context, "Booking processing timed out", Toast.LENGTH_LONG).show()
                    // Makes any pending booking response stale, then restarts the flow while
                    // keeping the collected bookingData.
                    bookingAttempt++
                    currentStep = BookingStep.CONTACT_INFO
                }
            }
            ProcessingBookingScreen(
                bookingData = bookingData,
                onTimeout = onTimeout,
                onBack = handleBackNavigation
            )
        }

        BookingStep.CONFIRMATION -> {
            BookingConfirmationScreen(
                bookingId = bookingId,
                bookingData = bookingData,
                paymentId = paymentId,
                navController = null,
                onComplete = handleBookingComplete,
                onBack = handleBackNavigation
            )
        }
    }

    // Payment Error Dialog
    if (showPaymentErrorDialog) {
        // Clearing the flag removes the dialog on the next recomposition, whichever step is
        // showing underneath.
        val dismissDialog = remember { { showPaymentErrorDialog = false } }
        AlertDialog(
            onDismissRequest = dismissDialog,
            title = { Text("Payment Failed") },
            text = { Text("Payment failed. Please try again with a different payment method.") },
            confirmButton = {
                Button(onClick = dismissDialog) {
                    Text("OK")
                }
            }
        )
    }
}
