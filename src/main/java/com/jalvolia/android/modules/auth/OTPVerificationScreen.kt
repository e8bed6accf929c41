/*
 * Confirms an email address with a numeric code. The email comes from the caller and is shown in
 * the prompt. The code field keeps only digits. Verify posts the email and code to /verify-otp and
 * calls onVerified on success. Resend posts the email to /resend-otp and reports the outcome in a
 * toast. Both requests share one loading flag, so while either is pending both buttons are
 * disabled.
 */
package com.jalvolia.android.modules.auth

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.RegisterResponse
import com.jalvolia.android.data.ResendOtpResponse
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.composables.DarkBgTextField
import com.jalvolia.android.ui.theme.templeAppColorScheme

@Composable
fun OTPVerificationScreen(
    email: String,
    onVerified: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val networkLayer = remember { NetworkLayer(context) }
    val isLoading = remember { mutableStateOf(false) }

    // Holds only digits, because the change handler drops every other character.
    val otp = remember { mutableStateOf("") }
    val otpError = remember { mutableStateOf("") }

    AuthScreenLayout("Verify Your Email") {
        Text(
            "Enter the verification code sent to $email",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Filters each edit, so pasting "12a-34" stores "1234"; the number-password keyboard also
        // masks the entry.
        DarkBgTextField(
            value = otp.value,
            onValueChange = { otp.value = it.filter { char -> char.isDigit() } },
            label = "Verification Code",
            modifier = Modifier.fillMaxWidth(),
            isError = otpError.value.isNotEmpty(),
            supportingText = if (otpError.value.isNotEmpty()) otpError.value else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )

        Spacer(modifier = Modifier.height(24.dp))

        AppPrimaryButton(
            text = "Verify",
            onClick = {
                if (otp.value.isEmpty()) {
                    // Only emptiness is checked here; the code's length is left for the server to
                    // judge.
                    otpError.value = "Verification code is required"
                    return@AppPrimaryButton
                }
                isLoading.value = true
                otpError.value = ""
                networkLayer.post(
                    "/verify-otp",
                    mapOf("email" to email, "otp" to otp.value),
                    RegisterResponse::class.java
                ) { result ->
                    isLoading.value = false
                    // Success shows the server's message and moves on; both failure kinds write
                    // into the field's error text.
                    when (result) {
                        is NetworkResult.Success -> {
                            Toast.makeText(context, result.data.message, Toast.LENGTH_SHORT).show()
                            // Called after the toast is queued, so the message stays visible
                            // through the navigation.
                            onVerified()
                        }

                        is NetworkResult.Error -> {
                            // Server message first, fixed text when none came back.
                            otpError.value = result.errorResponse?.message ?: "Verification failed. Please try again."
                        }

                        is NetworkResult.Exception -> {
                            Log.e("OTPVerificationScreen", "Verification failed", result.e)
                            // The exception is logged above, and its message or a network fallback
                            // is shown under the field.
                            otpError.value = result.e.message ?: "Network error. Please check your connection."
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Resend sets the same loading flag as Verify, so both buttons stay disabled until this
        // reply lands.
        TextButton(
            onClick = {
                isLoading.value = true
                networkLayer.post("/resend-otp", mapOf("email" to email), ResendOtpResponse::class.java) { result ->
                    isLoading.value = false
                    // Each result kind is turned into one message, so every outcome ends in a
                    // single toast.
                    val message = when (result) {
                        is NetworkResult.Success -> result.data.message
                        is NetworkResult.Error -> result.errorResponse?.message ?: "Failed to resend code. Please try again."
                        is NetworkResult.Exception -> result.e.message ?: "Network error. Please check your connection."
                    }
                    // Shown for failures as well as success, since this request has no field to
                    // hold an error.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            },
            enabled = !isLoading.value,
            colors = ButtonDefaults.textButtonColors(contentColor = templeAppColorScheme.primary)
        ) {
            Text("Resend Code")
        }

        TextButton(
            onClick = onBack,
            colors = ButtonDefaults.textButtonColors(contentColor = templeAppColorScheme.primary)
        ) {
            Text("Back to Login")
        }
    }
}
