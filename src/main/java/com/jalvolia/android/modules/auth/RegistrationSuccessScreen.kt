/*
 * Confirms a finished email verification inside the shared auth frame. It shows a large check
 * icon, a fixed message and one button that hands control back through onContinue. The screen
 * holds no state and makes no requests.
 */
package com.jalvolia.android.modules.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.theme.templeAppColorScheme

@Composable
fun RegistrationSuccessScreen(onContinue: () -> Unit) {
    AuthScreenLayout("Registration Successful") {
        // Decorative 96dp icon with no content description; the text below carries the meaning.
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = templeAppColorScheme.primary
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Fixed wording, centred in white across the full width.
        Text(
            "Your email has been verified. You can now log in to your account.",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(32.dp))

        // Always enabled, since nothing on this screen loads.
        AppPrimaryButton(
            text = "Continue to Login",
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
