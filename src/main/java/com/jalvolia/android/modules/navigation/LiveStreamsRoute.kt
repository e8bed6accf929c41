/*
 * Builds the live stream list destination body. It wires a remembered view model and two callbacks
 * into the list screen: a click opens the detail route, and back pops the stack.
 */
package com.jalvolia.android.modules.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.jalvolia.android.models.LiveStream
import com.jalvolia.android.modules.livestream.LiveStreamListScreen
import com.jalvolia.android.modules.livestream.LiveStreamViewModel

/**
 * A click on a stream with a null slug does nothing, while slug abc navigates to
 * livestream_detail/abc. This view model is separate from the one the detail route remembers.
 */
internal fun LiveStreamsRoute(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _: NavBackStackEntry ->
    val context = LocalContext.current
    val vm = remember { LiveStreamViewModel(context) }
    val onStreamClick: (LiveStream) -> Unit = remember(navController) {
        { stream: LiveStream -> stream.slug?.let { navController.navigate("livestream_detail/$it") } }
    }
    val onBackClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
    LiveStreamListScreen(vm, onStreamClick, onBackClick)
}
