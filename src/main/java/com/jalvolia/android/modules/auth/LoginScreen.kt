/*
 * Signs a user in with email and password. The fields are checked locally, then posted to /login,
 * and the reply is parsed as raw JSON so its shape can decide the outcome. A body with a token is
 * read as a login: the token, email and name are stored, and onLoginSuccess runs. Any other
 * successful body is read as a verification notice, and the user is sent to verify that email.
 * Server and network failures show as red text above the button.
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.EmailVerificationResponse
import com.jalvolia.android.data.LoginResponse
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.composables.DarkBgTextField
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.AuthManager
import com.jalvolia.android.utils.Common

@Composable
fun LoginScreen(
    onLoginSuccess: (String) -> Unit,
    onNavigateToRegister: () -> Unit,
    onNavigateToForgotPassword: () -> Unit,
    onNavigateToVerify: (String) -> Unit
) {
    val context = LocalContext.current
    // One NetworkLayer is kept for this screen's life.
    val networkLayer = remember { NetworkLayer(context) }
    // Set before the post and cleared first in the callback; it disables the button while a
    // request is pending.
    val isLoading = remember { mutableStateOf(false) }

    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Field errors use an empty string for none, matching the isNotEmpty checks on each field.
    val emailError = remember { mutableStateOf("") }
    val passwordError = remember { mutableStateOf("") }
    // Unlike the field errors this is nullable: null hides the red line altogether.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    AuthScreenLayout("Welcome Back") {
        DarkBgTextField(
            value = email.value,
            onValueChange = { email.value = it },
            label = "Email",
            modifier = Modifier.fillMaxWidth(),
            isError = emailError.value.isNotEmpty(),
            supportingText = if (emailError.value.isNotEmpty()) emailError.value else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )

        Spacer(modifier = Modifier.height(16.dp))

        DarkBgTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = "Password",
            modifier = Modifier.fillMaxWidth(),
            isError = passwordError.value.isNotEmpty(),
            supportingText = if (passwordError.value.isNotEmpty()) passwordError.value else null,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )

        TextButton(
            onClick = onNavigateToForgotPassword,
            colors = ButtonDefaults.textButtonColors(contentColor = templeAppColorScheme.primary)
        ) {
            Text("Forgot Password?")
        }

        // Shown only while a server or network error is held; it is cleared when a new attempt
        // starts.
        errorMessage.value?.let {
            Text(it, color = Color.Red)
            Spacer(modifier = Modifier.height(8.dp))
        }

        AppPrimaryButton(
            text = "Login",
            onClick = {
                emailError.value = when {
                    // Blank beats bad format, so "   " reports "Email is required".
                    email.value.trim().isEmpty() -> "Email is required"
                    // Only the trimmed email is validated and sent.
                    !Common.isValidEmail(email.value.trim()) -> "Please enter a valid email address"
                    else -> ""
                }
                passwordError.value = if (password.value.isEmpty()) "Password is required" else ""
                if (emailError.value.isNotEmpty() || passwordError.value.isNotEmpty()) return@AppPrimaryButton

                isLoading.value = true
                errorMessage.value = null
                val loginData = mapOf("email" to email.value.trim(), "password" to password.value)
                // A verified account answers with a token, an unverified one with the verification steps
                networkLayer.post("/login", loginData, JsonObject::class.java) { result ->
                    isLoading.value = false
                    // Error and Exception set only the shared message line, leaving the field
                    // errors as validation left them.
                    when (result) {
                        is NetworkResult.Success -> {
                            // Presence of a token key alone picks the branch; a body without one
                            // counts as a verification reply.
                            if (result.data.has("token")) {
                                // The same JsonObject is reparsed into the typed response instead
                                // of being fetched again.
                                val login = Gson().fromJson(result.data, LoginResponse::class.java)
                                // Email and name are passed through as they are, null when the
                                // reply has no user.
                                AuthManager.saveAuthToken(context, login.token!!, login.user?.email, login.user?.name)
                                // The stored token is also handed to the caller.
                                onLoginSuccess(login.token)
                            } else {
                                // No token means the reply is read as an email verification
                                // notice.
                                val verification = Gson().fromJson(result.data, EmailVerificationResponse::class.java)
                                // A long toast gives the server's text more time on screen before
                                // the navigation.
                                Toast.makeText(context, verification.message, Toast.LENGTH_LONG).show()
                                // Navigates with the email from the server's reply, not the text
                                // typed in the field.
                                onNavigateToVerify(verification.email)
                            }
                        }

                        is NetworkResult.Error -> {
                            // Server message first, fixed text when the error body has none.
                            errorMessage.value = result.errorResponse?.message ?: "Login failed. Please try again."
                        }

                        is NetworkResult.Exception -> {
                            // Logged with its stack trace, then summarised for the user.
                            Log.e("LoginScreen", "Login failed", result.e)
                            // Generic network text is used only when the exception has no message.
                            errorMessage.value = result.e.message ?: "Network error. Please check your connection."
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading.value
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Goes to registration without touching any state on this screen.
        TextButton(
            onClick = onNavigateToRegister,
            colors = ButtonDefaults.textButtonColors(contentColor = templeAppColorScheme.primary)
        ) {
            Text("Don't have an account? Register")
        }
    }
}
