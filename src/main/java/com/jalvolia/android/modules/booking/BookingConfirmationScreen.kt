/*
 * Shows the confirmation screen after a booking or donation is paid: a top bar with a back action,
 * a check icon, a heading, a card of label/value rows and a Done button. The paid amount is worked
 * out once at the top and then shown in the card. Whether the record is a donation decides the
 * title, the heading, which rows appear and which amount is used. The caller handles navigation
 * through onBack and onComplete, and the private row helper lays out each detail line.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.CurrencyHelper
import com.jalvolia.android.utils.DateHelper

/**
 * Booking (or donation) saved: shows its details; Done ends the flow
 */
@Composable
fun BookingConfirmationScreen(
    bookingId: Int,
    bookingData: BookingData,
    paymentId: String,
    navController: NavController? = null,
    onComplete: () -> Unit,
    onBack: () -> Unit
) {
    // A donation uses the amount the user typed when there is one. Any other case, including a
    // donation with no edited amount, pays minPrice times bookingCount, e.g. 250 x 3 = 750.
    val amount = if (bookingData.isDonation && bookingData.editedAmount != null) {
        bookingData.editedAmount!!
    } else {
        bookingData.minPrice * bookingData.bookingCount
    }

    // The back arrow runs onBack, which is separate from Done. In the body, the Scaffold insets
    // are applied before the scroll so content stays clear of the top bar. The 16 dp padding comes
    // after the scroll, so it scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (bookingData.isDonation) "Donation Confirmed" else "Booking Confirmed") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Decorative only: the null contentDescription makes accessibility services skip it
            // and rely on the heading below.
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = Color(0xFF059669),
                modifier = Modifier.size(72.dp)
            )
            Text(
                text = if (bookingData.isDonation) "Thank you for your donation!" else "Your booking is confirmed!",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )

            // Holds the details; each ConfirmationRow puts its label on the left and its value on
            // the right.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F3FF)),
                shape = RoundedCornerShape(8.dp)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The id gets a leading #, e.g. 42 is shown as #42.
                    ConfirmationRow("Booking ID", "#$bookingId")
                    ConfirmationRow("Service", bookingData.serviceName)
                    // Date and count are shown only for bookings, so a donation lists ID, service,
                    // amount and payment ID.
                    if (!bookingData.isDonation) {
                        // The stored selectedDate is handed to DateHelper and shown as
                        // day-month-year with dashes.
                        ConfirmationRow("Date", DateHelper.parseAndFormatDate(bookingData.selectedDate, "dd-MM-yyyy"))
                        ConfirmationRow("Number of bookings", "${bookingData.bookingCount}")
                    }
                    // Shows the amount worked out at the top, formatted with the currency symbol.
                    ConfirmationRow("Amount paid", CurrencyHelper.formatIndianCurrencyWithSymbol(amount))
                    ConfirmationRow("Payment ID", paymentId)
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            // Done only calls onComplete; the caller decides where to go next.
            AppPrimaryButton(
                text = "Done",
                onClick = onComplete,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Builds one label/value line; both texts are 14 sp, and the value uses medium weight.
 */
@Composable
private fun ConfirmationRow(label: String, value: String) {
    // fillMaxWidth is needed for SpaceBetween to push the value to the far edge of the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = label, color = Color.DarkGray, fontSize = 14.sp)
        Text(text = value, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
