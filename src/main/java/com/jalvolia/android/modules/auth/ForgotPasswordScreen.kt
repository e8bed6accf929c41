/*
 * Lets a user ask for a verification code by email. On tap, the trimmed email is checked locally,
 * posted to /forgot-password and the reply handled. Success shows the server's message and passes
 * the email on through onSendLink. Failures turn into an inline message under the field. A loading
 * flag disables the button from send until a reply arrives, so one tap gives one request.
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
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.composables.DarkBgTextField
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common

@Composable
fun ForgotPasswordScreen(
    onSendLink: (String) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // remember builds one NetworkLayer for this screen's life instead of one per recomposition.
    val networkLayer = remember { NetworkLayer(context) }
    // Set true before the post and false first thing in the callback, whatever the outcome.
    val isLoading = remember { mutableStateOf(false) }

    val email = remember { mutableStateOf("") }
    // An empty string means no error; the field's error styling and supporting text both key off
    // isNotEmpty.
    val emailError = remember { mutableStateOf("") }

    AuthScreenLayout("Forgot Password") {
        Text(
            "Enter your registered email to receive a verification code",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(24.dp))

        DarkBgTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = "Email",
            modifier = Modifier.fillMaxWidth(),
            isError = emailError.value.isNotEmpty(),
            supportingText = if (emailError.value.isNotEmpty()) emailError.value else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )

        Spacer(modifier = Modifier.height(24.dp))

        AppPrimaryButton(
            text = "Send Code",
            onClick = {
                emailError.value = when {
                    // Checked before format, so a blank field reads "Email is required" rather
                    // than "invalid"; e.g. "  " trims to "" and hits this branch.
                    email.value.trim().isEmpty() -> "Email is required"
                    // Any message set here ends the click before the request is made.
                    !Common.isValidEmail(email.value.trim()) -> "Please enter a valid email address"
                    else -> ""
                }
                if (emailError.value.isNotEmpty()) return@AppPrimaryButton

                isLoading.value = true
                networkLayer.post(
                    "/forgot-password",
                    mapOf("email" to email.value.trim()),
                    RegisterResponse::class.java
                ) { result ->
                    isLoading.value = false
                    when (result) {
                        is NetworkResult.Success -> {
                            // On success the server's message is shown as-is.
                            Toast.makeText(context, result.data.message, Toast.LENGTH_SHORT).show()
                            // The code is sent to the trimmed email, so that is what is handed on
                            // for the next step.
                            onSendLink(email.value.trim())
                        }

                        is NetworkResult.Error -> {
                            // The server's message wins; the fixed text is used only when no error
                            // body or message came back.
                            emailError.value = result.errorResponse?.message ?: "Failed to send code. Please try again."
                        }

                        is NetworkResult.Exception -> {
                            // The exception is logged with its stack trace before its message is
                            // shown under the field.
                            Log.e("ForgotPasswordScreen", "Sending code failed", result.e)
                            // Falls back to a generic network text when the exception has no
                            // message.
                            emailError.value = result.e.message ?: "Network error. Please check your connection."
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Back just calls onBack; any request still in flight still runs its callback.
        TextButton(
            onClick = onBack,
            colors = ButtonDefaults.textButtonColors(contentColor = templeAppColorScheme.primary)
        ) {
            Text("Back to Login")
        }
    }
}
