/*
 * Shows a waiting screen with a spinner and a message naming the service, worded for either a
 * booking or a donation. A single timer calls onTimeout 60 seconds after the screen first appears.
 * If the screen leaves composition first, the LaunchedEffect is cancelled and onTimeout is never
 * called.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.ui.theme.templeAppColorScheme
import kotlinx.coroutines.delay

/**
 * Shown while the booking is being saved after a verified payment
 */
@Composable
fun ProcessingBookingScreen(
    bookingData: BookingData,
    onTimeout: () -> Unit,
    onBack: () -> Unit
) {
    // Give up waiting after a minute (the network layer's own timeout)
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the countdown starts on first composition and recomposition does not
        // restart it.
        delay(60_000)
        // Runs once, 60 000 ms in, and only if the coroutine was not cancelled first.
        onTimeout()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Processing") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Back stays available while processing; what it does is left to onBack.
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
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Indeterminate: no progress value is given, because the wait has no known length.
            CircularProgressIndicator(color = templeAppColorScheme.primary)
            Spacer(modifier = Modifier.height(24.dp))
            // Only this heading depends on isDonation; the line below names the service in both
            // cases.
            Text(
                text = if (bookingData.isDonation) "Processing your donation..." else "Processing your booking...",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Payment received for ${bookingData.serviceName}. Please do not close the app.",
                color = Color.Gray,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
