/*
 * Sets a new password using the code sent to the given email. The code field keeps only digits,
 * and each password field has its own show or hide toggle. On tap, all three fields are validated
 * together, so every error appears at once. The email, code, password and confirmation are then
 * posted to /reset-password. Success shows the server's message and calls onReset. A server error
 * fills the code and password fields from the reply's field errors and toasts its message. A
 * network exception is logged and toasted.
 */
package com.jalvolia.android.modules.auth

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.RegisterResponse
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.composables.DarkBgTextField
import com.jalvolia.android.ui.theme.templeAppColorScheme

@Composable
fun ResetPasswordScreen(
    email: String,
    onReset: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val networkLayer = remember { NetworkLayer(context) }
    // Set before the post and cleared first in the callback; it disables the button while the
    // reset is pending.
    val isLoading = remember { mutableStateOf(false) }

    val otp = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    // The two password fields toggle separately; each starts masked.
    val passwordVisible = remember { mutableStateOf(false) }
    val confirmPasswordVisible = remember { mutableStateOf(false) }
    // Empty string means no error, matching each field's isNotEmpty check.
    val otpError = remember { mutableStateOf("") }
    val passwordError = remember { mutableStateOf("") }
    val confirmPasswordError = remember { mutableStateOf("") }

    AuthScreenLayout("Reset Password") {
        Text(
            "Enter the verification code sent to $email and choose a new password",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(24.dp))

        // Non-digits are dropped on every edit, e.g. "98 76" becomes "9876".
        DarkBgTextField(
            value = otp.value,
            onValueChange = { otp.value = it.filter { char -> char.isDigit() } },
            label = "Verification Code",
            modifier = Modifier.fillMaxWidth(),
            isError = otpError.value.isNotEmpty(),
            supportingText = if (otpError.value.isNotEmpty()) otpError.value else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Masked unless its flag is set; the trailing button flips the flag, and recomposition
        // switches the transformation.
        DarkBgTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = "New Password",
            modifier = Modifier.fillMaxWidth(),
            isError = passwordError.value.isNotEmpty(),
            supportingText = if (passwordError.value.isNotEmpty()) passwordError.value else null,
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { passwordVisible.value = !passwordVisible.value }) {
                    // Builds an icon bound to this field's flag and invokes it at once, drawing it
                    // inside the toggle button.
                    PasswordVisibilityIcon(passwordVisible)()
                }
            }
        )

        Spacer(modifier = Modifier.height(16.dp))

        DarkBgTextField(
            value = confirmPassword.value,
            onValueChange = { confirmPassword.value = it },
            label = "Confirm Password",
            modifier = Modifier.fillMaxWidth(),
            isError = confirmPasswordError.value.isNotEmpty(),
            supportingText = if (confirmPasswordError.value.isNotEmpty()) confirmPasswordError.value else null,
            visualTransformation = if (confirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { confirmPasswordVisible.value = !confirmPasswordVisible.value }) {
                    // Same pattern as the password field, bound to the confirm flag.
                    ConfirmPasswordVisibilityIcon(confirmPasswordVisible)()
                }
            }
        )

        Spacer(modifier = Modifier.height(24.dp))

        // All three errors are assigned before the early return, so one tap reports every problem,
        // not just the first.
        AppPrimaryButton(
            text = "Update Password",
            onClick = {
                otpError.value = if (otp.value.isEmpty()) "Verification code is required" else ""
                passwordError.value = when {
                    // A password of only spaces counts as missing; the length check below counts
                    // the untrimmed text.
                    password.value.trim().isEmpty() -> "Password is required"
                    // Under 8 characters fails, e.g. "abc12" has 5; "abcd1234" has 8 and passes.
                    password.value.length < 8 -> "Password must be at least 8 characters"
                    else -> ""
                }
                confirmPasswordError.value = when {
                    // Emptiness is tested first, so a blank confirmation asks to confirm rather
                    // than reporting a mismatch.
                    confirmPassword.value.trim().isEmpty() -> "Please confirm your password"
                    // Compared exactly, so a trailing space in one field counts as a mismatch.
                    password.value != confirmPassword.value -> "Passwords do not match"
                    else -> ""
                }
                if (otpError.value.isNotEmpty() || passwordError.value.isNotEmpty() ||
                    confirmPasswordError.value.isNotEmpty()
                ) return@AppPrimaryButton

                isLoading.value = true
                val resetData = mapOf(
                    "email" to email,
                    "otp" to otp.value,
                    "password" to password.value,
                    "password_confirmation" to confirmPassword.value
                )
                networkLayer.post("/reset-password", resetData, RegisterResponse::class.java) { result ->
                    isLoading.value = false
                    // Only the Error branch touches field errors; Success and Exception report
                    // through toasts.
                    when (result) {
                        is NetworkResult.Success -> {
                            Toast.makeText(context, result.data.message, Toast.LENGTH_SHORT).show()
                            onReset()
                        }

                        is NetworkResult.Error -> {
                            // Field errors come keyed by field name, with one or more messages
                            // each.
                            val errors = result.errorResponse?.errors
                            // Shows the first message under otp, or clears the error when there is
                            // none.
                            otpError.value = errors?.get("otp")?.firstOrNull() ?: ""
                            // Same for password; the confirm field keeps the empty error it got
                            // from validation.
                            passwordError.value = errors?.get("password")?.firstOrNull() ?: ""
                            // The general message is toasted as well, since not every server error
                            // maps to a field.
                            val errorMessage = result.errorResponse?.message ?: "Reset failed. Please try again."
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }

                        is NetworkResult.Exception -> {
                            // Logged with its stack trace, then summarised in a long toast.
                            Log.e("ResetPasswordScreen", "Reset failed", result.e)
                            val errorMessage = result.e.message ?: "Network error. Please check your connection."
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value
        )

        // Leaves the screen through onBack; a pending request still runs its callback.
        Spacer(modifier = Modifier.height(16.dp))

        TextButton(
            onClick = onBack,
            colors = ButtonDefaults.textButtonColors(contentColor = templeAppColorScheme.primary)
        ) {
            Text("Back to Login")
        }
    }
}
