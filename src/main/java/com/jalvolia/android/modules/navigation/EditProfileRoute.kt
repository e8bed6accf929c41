/*
 * Adapts the profile-editing screen into a navigation destination body. The returned lambda
 * ignores its back stack entry and passes the controller straight through.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.modules.profile.EditProfileScreen

internal fun EditProfileRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _: NavBackStackEntry ->
    EditProfileScreen(
        navController
    )
}
