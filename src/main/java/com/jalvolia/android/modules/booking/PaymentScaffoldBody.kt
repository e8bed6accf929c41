/*
 * Renders the payment body in one of three states, read from MutableStates the caller owns. A
 * spinner shows while isLoading is true, and a message with a way back shows when error holds
 * text. Otherwise the summary card and at most one pay action appear. For a typed amount, the
 * button calls createPayment with the shared states. For a fixed amount, a ready order in
 * paymentData drives a Pay button that registers result callbacks on MainActivity and opens
 * Razorpay checkout. Two small composables for the title and the limit notice follow.
 */
package com.jalvolia.android.modules.booking

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalvolia.android.MainActivity
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.payment.RazorpayHelper
import com.jalvolia.android.payment.RazorpayOrderData
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.CurrencyHelper

// Scaffold body: payment summary, amount entry for optional amounts and the Pay button.
// A function returning the lambda: a class with a @Composable function supertype gets no working bridge method.
internal fun PaymentScaffoldBody(
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    onBackPressed: () -> Unit,
    paymentData: MutableState<RazorpayOrderData?>,
    isAmountEditable: MutableState<Boolean>,
    bookingData: BookingData,
    networkLayer: NetworkLayer,
    isAmountTooHigh: Boolean,
    editedAmount: MutableState<String>,
    showAmountError: MutableState<Boolean>,
    formattedAmount: MutableState<String>,
    context: Context,
    onPaymentSuccess: (BookingData, String) -> Unit,
    onPaymentFailure: (String, String?) -> Unit,
): @Composable (PaddingValues) -> Unit = { paddingValues ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(paddingValues)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Branch order matters: loading wins over an error, so an error stays hidden while a
        // request runs. The summary shows only when neither is set.
        when {
            isLoading.value -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 48.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = templeAppColorScheme.primary)
                }
            }

            error.value != null -> {
                Text(text = error.value ?: "", color = Color.Red)
                // The error state offers no retry; its only action is onBackPressed.
                AppPrimaryButton(
                    text = "Go Back",
                    onClick = onBackPressed,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            else -> {
                // Typing clears showAmountError at once, so an earlier validation message
                // disappears as soon as the amount changes.
                PaymentSummaryCard(
                    bookingData = bookingData,
                    isAmountEditable = isAmountEditable.value,
                    editedAmount = editedAmount.value,
                    onEditedAmountChange = {
                        editedAmount.value = it
                        showAmountError.value = false
                    },
                    showAmountError = showAmountError.value
                )

                // Read once into a local, so the null check and the use inside the click refer to
                // the same order.
                val order = paymentData.value
                // While the amount is editable, only Proceed to Pay shows, even if an order
                // already exists. The Pay button needs isAmountEditable false and a non-null
                // order; with neither, no button appears.
                if (isAmountEditable.value) {
                    // Optional amount: the order is created for the entered amount
                    AppPrimaryButton(
                        text = "Proceed to Pay",
                        onClick = {
                            createPayment(
                                bookingData, networkLayer, isAmountEditable, editedAmount,
                                showAmountError, isLoading, paymentData, formattedAmount, error
                            )
                        },
                        enabled = !isAmountTooHigh,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else if (order != null) {
                    // The price shown is order.amount divided by 100, so an order amount of 50000
                    // shows as the formatted 500. On click, success and failure callbacks are
                    // registered on MainActivity first, so they are in place when checkout reports
                    // back. Success goes to handlePaymentSuccess with the payment id, order id and
                    // signature, and failure goes straight to onPaymentFailure. If no activity can
                    // be found from context, the callbacks are set but checkout does not start.
                    AppPrimaryButton(
                        text = "Pay ${CurrencyHelper.formatIndianCurrencyWithSymbol(order.amount / 100)}",
                        onClick = {
                            MainActivity.setPaymentCallbacks(
                                { paymentId, orderId, signature ->
                                    handlePaymentSuccess(
                                        networkLayer, isLoading, onPaymentSuccess, bookingData,
                                        onPaymentFailure, paymentId, orderId, signature
                                    )
                                },
                                onPaymentFailure
                            )
                            context.findActivity()?.let { activity ->
                                RazorpayHelper.startPayment(activity, order, bookingData)
                            }
                        },
                        enabled = !isAmountTooHigh,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Title text for the payment screen's top bar.
 */
@Composable
internal fun paymentScreenTitle() {
    Text("Payment")
}

/**
 * States the online payment limit, using the same currency formatter as the rest of the screen;
 * the 100000 here is only text and is not compared with anything in this file.
 */
@Composable
internal fun paymentSummaryAmountWarning() {
    Text(
        text = "Amounts of ${CurrencyHelper.formatIndianCurrencyWithSymbol(100000)} or more cannot be paid online. Please contact the temple office.",
        color = Color(0xFF856404),
        modifier = Modifier.padding(12.dp)
    )
}
