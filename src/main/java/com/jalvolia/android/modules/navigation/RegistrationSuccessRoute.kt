/*
 * Builds the registration success destination body, whose single callback sends the user to the
 * login screen.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.modules.auth.RegistrationSuccessScreen

internal fun RegistrationSuccessRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _: NavBackStackEntry ->
    RegistrationSuccessScreen(
        {
            // The inclusive pop up to login clears the old login entry and everything above it, so
            // back from the fresh login cannot reach this screen.
            navController.navigate("login") {
                popUpTo("login") { inclusive = true }
            }
        }
    )
}
