/*
 * Turns a gallery destination into the gallery list screen. It reads the slug argument from the
 * back-stack entry and hands it, with the controller, to the screen.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.jalvolia.android.modules.gallery.GalleryScreen

/**
 * Gallery List Screen
 */
internal class GalleryRoute(
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // Falls back to an empty slug when the entry has no arguments or no "gallerySlug" key,
        // since getString returns null for a missing key.
        val gallerySlug = navBackStackEntry.arguments?.getString("gallerySlug") ?: ""
        GalleryScreen(
            gallerySlug = gallerySlug,
            navController = navController
        )
    }
}
