/*
 * Opens the image viewer for one gallery. It reads the gallery slug and the starting image
 * position from the back-stack entry and passes both, with the controller, to the viewer screen.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.gallery.GalleryViewerScreen

/**
 * Gallery Viewer Screen
 */
internal class GalleryViewerRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        val gallerySlug = navBackStackEntry.arguments?.getString("gallerySlug") ?: ""
        // Bundle.getInt returns 0 for a missing key, so startIndex is 0 both when "imageIndex" is
        // absent and when there are no arguments. A stored 3 is passed through as 3.
        val startIndex = navBackStackEntry.arguments?.getInt("imageIndex") ?: 0
        GalleryViewerScreen(
            gallerySlug = gallerySlug,
            startIndex = startIndex,
            navController = navController
        )
    }
}
