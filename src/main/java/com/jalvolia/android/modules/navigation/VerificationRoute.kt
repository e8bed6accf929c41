/*
 * Builds the OTP verification destination body from the email argument. One callback leads to the
 * success screen and another leads back to login.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.modules.auth.OTPVerificationScreen

internal fun VerificationRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry: NavBackStackEntry ->
    val email = backStackEntry.arguments?.getString("email") ?: ""
    OTPVerificationScreen(
        email,
        {
            // The non-inclusive pop keeps login beneath the success screen and drops everything
            // stacked above login.
            navController.navigate("registration_success") {
                popUpTo("login") { inclusive = false }
            }
        },
        {
            // The inclusive pop replaces the existing login entry with a fresh one, so entries
            // above it are cleared.
            navController.navigate("login") {
                popUpTo("login") { inclusive = true }
            }
        }
    )
}
