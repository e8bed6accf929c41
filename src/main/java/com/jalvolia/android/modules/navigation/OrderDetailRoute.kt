/*
 * Shows the detail screen for one order, taking the order id from the back-stack entry's
 * arguments.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.orders.OrderDetailScreen

/**
 * Order Detail Screen
 */
internal class OrderDetailRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // Yields 0 when arguments are null, and getInt also yields 0 when the "orderId" key is
        // missing, so both cases reach the screen as id 0.
        val orderId = navBackStackEntry.arguments?.getInt("orderId") ?: 0
        OrderDetailScreen(
            orderId = orderId,
            navController = navController
        )
    }
}
