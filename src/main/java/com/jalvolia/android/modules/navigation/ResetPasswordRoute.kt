/*
 * Turns the reset-password screen into a composable navigation destination. It reads the email
 * query argument from the back-stack entry and sends both the reset and back callbacks to the
 * login route.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.auth.ResetPasswordScreen

class ResetPasswordRoute(
    private val navController: NavHostController
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry
) -> Unit {

    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // A missing arguments bundle or email key gives an empty string instead of null.
        val email = navBackStackEntry.arguments?.getString("email") ?: ""
        val onReset = remember(navController) {
            {
                navController.navigate("login") {
                    // Inclusive also pops the existing login entry and everything above it, so one
                    // fresh login ends up on top.
                    popUpTo("login") { inclusive = true }
                }
            }
        }
        val onBack = remember(navController) {
            {
                navController.navigate("login") {
                    popUpTo("login") { inclusive = true }
                }
            }
        }

        ResetPasswordScreen(email = email, onReset = onReset, onBack = onBack)
    }
}
