/*
 * Runs the payment step of a booking: it works out the amount to charge, asks the server to create
 * a payment order, shows a summary, and verifies a finished payment with the server. PaymentScreen
 * keeps all of its state in remembered MutableState holders. It passes those same holders to
 * createPayment, which changes them from inside the network callback, and to PaymentScaffoldBody.
 * For any purchasable value other than "optional", the order is created automatically once per
 * bookingData. For "optional", the amount can be edited first and createPayment checks it before
 * any request is sent. handlePaymentSuccess posts the payment id, order id and signature to the
 * verify endpoint and reports the result through the success or failure callback.
 */
package com.jalvolia.android.modules.booking

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.payment.PaymentCreateResponse
import com.jalvolia.android.payment.PaymentVerifyRequest
import com.jalvolia.android.payment.PaymentVerifyResponse
import com.jalvolia.android.payment.RazorpayHelper
import com.jalvolia.android.payment.RazorpayOrderData
import com.jalvolia.android.ui.composables.AppTextField
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.CurrencyHelper
import com.jalvolia.android.utils.DateHelper
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Unwraps nested ContextWrapper layers through baseContext until it reaches an Activity. It
 * returns null when the chain ends at a context that is not a wrapper before any Activity appears.
 * Activity itself is a ContextWrapper, so the check inside the loop catches it before it is
 * unwrapped.
 */
fun Context.findActivity(): Activity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/**
 * Composes the payment screen around state that survives recomposition. The order request runs
 * from a LaunchedEffect keyed on bookingData, and its results arrive back in the shared state
 * holders. The amount shown is chosen from the edited text, the server order or the booking price,
 * depending on which is available.
 */
@Composable
fun PaymentScreen(
    bookingData: BookingData,
    navController: NavController? = null,
    onPaymentSuccess: (BookingData, String) -> Unit,
    onPaymentFailure: (String, String?) -> Unit,
    onBackPressed: () -> Unit = {}
) {
    // Each holder is created only once per composition. createPayment and the scaffold body write
    // to these same objects, so any change to them triggers a recomposition here.
    val context = LocalContext.current
    val isLoading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val paymentData = remember { mutableStateOf<RazorpayOrderData?>(null) }

    // Format amount for display - use editedAmount if available, otherwise calculate
    val calculatedAmount = bookingData.editedAmount ?: (bookingData.minPrice * bookingData.bookingCount)
    // Starts as a rupee figure, for example minPrice 250 × bookingCount 2 gives "500". After a
    // successful order it is replaced with the server amount, which is in paise, passed through
    // formatCurrencyAmount; for example 50000 paise becomes "50000".
    val formattedAmount = remember { mutableStateOf(calculatedAmount.toString()) }

    // For optional purchasable type, allow amount editing
    val isAmountEditable = remember { mutableStateOf(bookingData.purchasable == "optional") }
    // The initial text is the same rupee figure as formattedAmount. Because remember has no key, a
    // new bookingData does not reset text the user has already typed.
    val editedAmount = remember { mutableStateOf(calculatedAmount.toString()) }
    val showAmountError = remember { mutableStateOf(false) }

    // Create network layer
    val networkLayer = remember { NetworkLayer(context) }

    // Create payment when screen is first shown
    LaunchedEffect(bookingData) {
        // Runs again whenever a different bookingData is passed in. Orders with an editable amount
        // are not created here, because createPayment would otherwise reject text the user has not
        // entered yet.
        if (!isAmountEditable.value) {
            createPayment(
                bookingData, networkLayer, isAmountEditable, editedAmount,
                showAmountError, isLoading, paymentData, formattedAmount, error
            )
        }
    }

    // Calculate current amount for display
    val paymentAmount = if (isAmountEditable.value) {
        // Text that is not a valid integer, including an empty field, counts as 0 here.
        editedAmount.value.toIntOrNull() ?: 0
    } else {
        // The server amount is in paise and integer division drops any fraction, so 50050 paise
        // shows as 500. Until the order arrives, the value falls back to minPrice × bookingCount,
        // and bookingData.editedAmount is ignored.
        paymentData.value?.let { it.amount / 100 }
            ?: (bookingData.minPrice * bookingData.bookingCount)
    }

    // Check if amount is too high
    val isAmountTooHigh = paymentAmount >= 100000

    // PaymentBackButton(onBackPressed) is called and then its result is invoked, and
    // PaymentScaffoldBody's return value is used directly as the content slot. This means both
    // return composable lambdas rather than drawing anything themselves.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { paymentScreenTitle() },
                navigationIcon = { PaymentBackButton(onBackPressed)() },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                )
            )
        },
        content = PaymentScaffoldBody(
            isLoading, error, onBackPressed, paymentData, isAmountEditable,
            bookingData, networkLayer, isAmountTooHigh, editedAmount, showAmountError,
            formattedAmount, context, onPaymentSuccess, onPaymentFailure
        )
    )
}

/**
 * This is a plain function, not a composable. It sets isLoading, sends the order request, and
 * fills in paymentData, formattedAmount and error when the callback runs. If the amount is
 * editable and invalid, it only sets showAmountError and sends nothing.
 */
internal fun createPayment(
    bookingData: BookingData,
    networkLayer: NetworkLayer,
    isAmountEditable: MutableState<Boolean>,
    editedAmount: MutableState<String>,
    showAmountError: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    paymentData: MutableState<RazorpayOrderData?>,
    formattedAmount: MutableState<String>,
    error: MutableState<String?>
) {
    // If amount is editable, validate it first
    if (isAmountEditable.value) {
        // Accepts whole rupees from 1 to 99999. For example, "0", "abc" and "100000" all set
        // showAmountError and return without sending a request.
        val amount = editedAmount.value.toIntOrNull()
        if (amount == null || amount <= 0) {
            showAmountError.value = true
            return
        }

        // Check if amount is too high
        if (amount >= 100000) {
            showAmountError.value = true
            return
        }

        // Update booking data with edited amount
        bookingData.editedAmount =
            amount

        // Clear any previous errors
        showAmountError.value = false
    }

    // Set before the post and cleared first thing in the callback, so the loading state ends
    // whatever the outcome is.
    isLoading.value = true

    // Create payment request
    val paymentRequest = RazorpayHelper.createPaymentRequest(bookingData)

    // This text is only for the debug log. It is read before the response, while isAmountEditable
    // still holds the value the caller passed in.
    val amountStr = if (isAmountEditable.value) {
        "edited amount: ${bookingData.editedAmount}"
    } else {
        "calculated amount: ${bookingData.minPrice * bookingData.bookingCount}"
    }
    android.util.Log.d(
        "PaymentScreen",
        "Creating payment with request: $paymentRequest, using $amountStr"
    )

    // Send API request to create payment
    networkLayer.post(
        "/payments/create",
        paymentRequest,
        PaymentCreateResponse::class.java
    ) { result ->
        isLoading.value = false
        // On success, isAmountEditable is forced to false, so later renders read the server amount
        // rather than the typed text. Error and Exception each leave paymentData untouched and
        // only fill in error.
        when (result) {
            is NetworkResult.Success -> {
                // Get payment data
                paymentData.value = result.data.payment

                // Keep the server amount as display text
                formattedAmount.value = formatCurrencyAmount(paymentData.value?.amount ?: 0)

                // Update the isAmountEditable state to ensure we're using the server amount
                isAmountEditable.value = false

                // Log successful payment creation
                android.util.Log.d(
                    "PaymentScreen",
                    "Payment created successfully with order ID: ${paymentData.value?.id}, " +
                            "amount: ${paymentData.value?.amount} paise (${formattedAmount.value} rupees)"
                )
            }

            is NetworkResult.Error -> {
                // When the error response or its message is null, the text ends with "Unknown
                // error".
                error.value = "Failed to create payment: ${result.errorResponse?.message ?: "Unknown error"}"
                android.util.Log.e(
                    "PaymentScreen",
                    "Payment creation error: ${error.value}"
                )
            }

            is NetworkResult.Exception -> {
                // An exception whose message is null also produces "Unknown error".
                error.value = "Network exception: ${result.e.message ?: "Unknown error"}"
                android.util.Log.e(
                    "PaymentScreen",
                    "Payment creation exception",
                    result.e
                )
            }
        }
    }
}

/**
 * Verifies with the server a payment that the gateway has already reported as successful.
 * onPaymentSuccess fires only when the verify response status is exactly "success". Every other
 * result calls onPaymentFailure with one of three codes: verification_failed, verification_error
 * or verification_exception.
 */
internal fun handlePaymentSuccess(
    networkLayer: NetworkLayer,
    isLoading: MutableState<Boolean>,
    onPaymentSuccess: (BookingData, String) -> Unit,
    bookingData: BookingData,
    onPaymentFailure: (String, String?) -> Unit,
    paymentId: String,
    orderId: String,
    signature: String
) {
    // Set before the request and cleared at the start of the callback, before either callback is
    // invoked.
    isLoading.value = true
    android.util.Log.d("PaymentScreen", "Payment success! ID: $paymentId, Order: $orderId")
    // The field names follow the Razorpay verification parameters, which the endpoint receives
    // unchanged.
    val verifyRequest = PaymentVerifyRequest(
        razorpay_order_id = orderId,
        razorpay_payment_id = paymentId,
        razorpay_signature = signature
    )
    networkLayer.post(
        "/payments/verify",
        verifyRequest,
        PaymentVerifyResponse::class.java
    ) { result ->
        isLoading.value = false
        when (result) {
            is NetworkResult.Success -> {
                val verifyResponse = result.data
                // The comparison is exact, so a status such as "SUCCESS" goes to the failure
                // branch.
                if (verifyResponse.status == "success") {
                    android.util.Log.d(
                        "PaymentScreen",
                        "Payment verification successful"
                    )
                    // Notify parent of success
                    onPaymentSuccess(bookingData, paymentId)
                } else {
                    android.util.Log.e(
                        "PaymentScreen",
                        "Payment verification failed: ${verifyResponse.message}"
                    )
                    // Notify parent of failure
                    onPaymentFailure(
                        "verification_failed",
                        "Payment verification failed: ${verifyResponse.message}"
                    )
                }
            }

            is NetworkResult.Error -> {
                // Notify parent of failure
                onPaymentFailure("verification_error", result.errorResponse?.message)
            }

            is NetworkResult.Exception -> {
                // Notify parent of failure
                onPaymentFailure(
                    "verification_exception",
                    result.e.message
                )
            }
        }
    }

}

/**
 * Stateless summary card. The caller supplies the typed amount, the error flag and the change
 * callback, so all edits go back through onEditedAmountChange.
 */
@Composable
fun PaymentSummaryCard(
    bookingData: BookingData,
    isAmountEditable: Boolean,
    editedAmount: String,
    onEditedAmountChange: (String) -> Unit,
    showAmountError: Boolean
) {
    // When the amount is not editable, this uses minPrice × bookingCount even if
    // bookingData.editedAmount is set. It can therefore disagree with the amount in the
    // else-branch below for donations.
    val currentAmount = if (isAmountEditable) {
        editedAmount.toIntOrNull() ?: 0
    } else {
        bookingData.minPrice * bookingData.bookingCount
    }

    // Uses the same 100000 limit as createPayment and PaymentScreen, so the field turns red at
    // exactly the value that createPayment would reject.
    val isAmountTooHigh = currentAmount >= 100000

    Card(
        modifier = Modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFFE8F3FF)
        ),
        shape = RoundedCornerShape(8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Text(
                text = if (bookingData.isDonation) "Donation Summary" else "Booking Summary",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Service details
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "Service",
                    color = Color.DarkGray,
                    fontSize = 14.sp
                )
                Text(
                    text = bookingData.serviceName,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Date
            if (!bookingData.isDonation && bookingData.selectedDate.isNotBlank()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Date",
                        color = Color.DarkGray,
                        fontSize = 14.sp
                    )
                    Text(
                        text = DateHelper.parseAndFormatDate(bookingData.selectedDate, "dd-MM-yyyy"),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
            }

            // Booking Count
            if (!bookingData.isDonation) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "Number of bookings",
                        color = Color.DarkGray,
                        fontSize = 14.sp
                    )
                    Text(
                        text = "${bookingData.bookingCount}",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                thickness = DividerDefaults.Thickness,
                color = Color(0x33000000)
            )

            // Total amount with editable field for optional purchasable type
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Total Amount",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // The text field needs both conditions. Once createPayment succeeds and clears
                // isAmountEditable, an optional item falls back to the fixed text.
                if (bookingData.purchasable == "optional" && isAmountEditable) {
                    Column {
                        AppTextField(
                            value = editedAmount,
                            onValueChange = onEditedAmountChange,
                            labelText = "Amount (₹)",
                            modifier = Modifier.width(120.dp),
                            isError = showAmountError || isAmountTooHigh,
                            keyboardOptions = KeyboardOptions.Default.copy(
                                keyboardType = KeyboardType.Number
                            )
                        )
                    }
                } else {
                    // For donations, show the edited amount if available; otherwise, use calculated values
                    val finalAmount = if (bookingData.isDonation && bookingData.editedAmount != null) {
                        // The !! is needed because Kotlin cannot smart-cast a mutable property
                        // read from another object, even right after the null check.
                        bookingData.editedAmount!!
                    } else {
                        bookingData.minPrice * bookingData.bookingCount
                    }
                    Text(
                        text = CurrencyHelper.formatIndianCurrencyWithSymbol(finalAmount),
                        fontSize = 16.sp,
                        color = templeAppColorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Error message for amount validation
            if (isAmountTooHigh) {
                // When the amount is too high, this message takes priority over the general
                // invalid-amount message.
                Text(
                    text = "Amount must be less than ${CurrencyHelper.formatIndianCurrencyWithSymbol(100000)}",
                    color = Color.Red,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            } else if (showAmountError) {
                Text(
                    text = "Please enter a valid amount between ${CurrencyHelper.formatIndianCurrencyWithSymbol(1)} and ${CurrencyHelper.formatIndianCurrencyWithSymbol(100000)}",
                    color = Color.Red,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            // Show warning for non-editable amount
            if (!isAmountEditable && isAmountTooHigh) {
                // The warning appears only for a fixed amount of 100000 or more, where the user
                // has no field to correct it.
                Spacer(modifier = Modifier.height(16.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFFFF3CD)
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    paymentSummaryAmountWarning()
                }
            }
        }
    }
}

/**
 * No conversion is done, so 50000 paise becomes "50000" rather than a rupee value.
 */
private fun formatCurrencyAmount(amountInPaise: Int): String {
    // Returns the amount unchanged as text
    return amountInPaise.toString()
}

private fun formatTimestamp(timestamp: Long): String {
    // Treats the value as seconds since the epoch and converts it to the device's time zone. For
    // example, 0 in a UTC zone gives "01 Jan 1970, 00:00".
    val instant = Instant.ofEpochSecond(timestamp)
    val dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
    val formatter = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm")
    return dateTime.format(formatter)
}
