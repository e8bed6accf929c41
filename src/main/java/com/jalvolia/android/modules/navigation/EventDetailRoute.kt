/*
 * Builds the event detail destination body. It reads the eventSlug argument from the back stack
 * entry and passes it, with the controller, to the detail screen. Missing arguments yield an empty
 * slug.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.modules.events.EventDetailScreen

internal fun EventDetailRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry: NavBackStackEntry ->
    val eventSlug = backStackEntry.arguments?.getString("eventSlug") ?: ""
    EventDetailScreen(
        eventSlug,
        navController
    )
}
