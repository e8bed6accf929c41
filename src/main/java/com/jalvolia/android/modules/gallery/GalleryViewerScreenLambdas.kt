package com.jalvolia.android.modules.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * These emit nothing, so each IconButton in topBarActions keeps its touch target but draws no icon
 * until the lambdas emit one.
 */
object GalleryViewerScreenLambdas {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
    }
    internal val lambda_2: @Composable () -> Unit = {
    }
    internal val firstActionIcon: @Composable () -> Unit = {
    }
    internal val secondActionIcon: @Composable () -> Unit = {
    }

    // Top app bar actions: two icon buttons using firstActionIcon and secondActionIcon as content
    internal val topBarActions: @Composable RowScope.() -> Unit = {
        IconButton(onClick = {
            // no click action
        }, content = firstActionIcon)
        IconButton(onClick = {
            // no click action
        }, content = secondActionIcon)
    }
}
