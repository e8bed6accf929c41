/*
 * Builds the live stream detail destination body. It passes the streamSlug argument, a view model
 * created from the current context and a back callback that pops the stack to the detail screen.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.modules.livestream.LiveStreamDetailScreen
import com.jalvolia.android.modules.livestream.LiveStreamViewModel

/**
 * remember keeps one view model and one back lambda across recompositions of this entry. The
 * lambda is rebuilt only when the controller changes.
 */
internal fun LiveStreamDetailRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { backStackEntry: NavBackStackEntry ->
    val streamSlug = backStackEntry.arguments?.getString("streamSlug") ?: ""
    val context = LocalContext.current
    val vm = remember { LiveStreamViewModel(context) }
    val onBackClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
    LiveStreamDetailScreen(vm, streamSlug, onBackClick)
}
