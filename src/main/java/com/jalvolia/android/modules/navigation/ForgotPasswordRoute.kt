/*
 * Turns the forgot-password screen into a composable navigation destination. Its send-link
 * callback opens the reset_password route with the email as a query argument, and its back
 * callback pops the stack.
 */
package com.jalvolia.android.modules.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.auth.ForgotPasswordScreen

class ForgotPasswordRoute(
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
        val onSendLink = remember(navController) {
            { email: String ->
                navController.navigate("reset_password?email=${Uri.encode(email)}")
            }
        }
        val onBack = remember(navController) {
            {
                navController.popBackStack()
                // popBackStack returns a Boolean, so ending with Unit makes this lambda a () ->
                // Unit.
                Unit
            }
        }

        ForgotPasswordScreen(onSendLink = onSendLink, onBack = onBack)
    }
}
