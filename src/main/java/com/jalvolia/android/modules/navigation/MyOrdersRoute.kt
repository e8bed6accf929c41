/*
 * Maps the orders destination to the orders list screen. The screen gets only the navigation
 * controller; the scope and entry are taken to fit the lambda type but are unused.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.orders.MyOrdersScreen

/**
 * My Orders Screen
 */
internal class MyOrdersRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        MyOrdersScreen(
            navController = navController
        )
    }
}
