package com.jalvolia.android.modules.gallery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

object `ComposableSingletons$GalleryViewerScreenKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
    }
    internal val lambda_2: @Composable () -> Unit = {
    }
    internal val lambda_3: @Composable () -> Unit = {
    }
    internal val lambda_4: @Composable () -> Unit = {
    }

    // Top app bar actions: two icon buttons using lambda_3 and lambda_4 as content
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        IconButton(onClick = {
            // no click action
        }, content = lambda_3)
        IconButton(onClick = {
            // no click action
        }, content = lambda_4)
    }
}
