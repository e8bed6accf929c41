/*
 * Builds the image viewer destination body. The route's imageUrls and initialIndex arguments
 * become a decoded URL list and a starting position for the viewer.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.modules.events.EventImageViewerScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

internal fun EventImageViewerRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry: NavBackStackEntry ->
    val imageUrlsString = backStackEntry.arguments?.getString("imageUrls") ?: ""
    // The route carries a comma-separated list of URL-encoded image URLs
    val imageUrls = imageUrlsString
        .split(",")
        .map {
            // Each piece is decoded only after splitting, so encoded commas inside a URL survive.
            // An empty or missing argument still yields one empty entry, not an empty list.
            URLDecoder.decode(it, StandardCharsets.UTF_8.toString())
        }
    val initialIndex = backStackEntry.arguments?.getInt("initialIndex") ?: 0

    EventImageViewerScreen(
        imageUrls,
        initialIndex,
        navController
    )
}
