/*
 * Hosts the registration screen and turns its two callbacks into navigation. Registering moves on
 * to verification with the entered email, and choosing login pops back to the previous entry.
 */
package com.jalvolia.android.modules.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.auth.RegistrationScreen

/**
 * Registration Screen
 */
internal class RegistrationRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        RegistrationScreen(
            onRegisterClicked = { email ->
                navController.navigate("verification?email=${Uri.encode(email)}")
            },
            onLoginClicked = {
                navController.popBackStack()
            }
        )
    }
}
