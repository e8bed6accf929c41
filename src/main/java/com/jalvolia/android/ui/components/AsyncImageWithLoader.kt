/*
 * Loads imageUrl with Coil using a crossfade and, while the request is in flight, draws a small
 * spinner centred in the image's area; only the loading slot is customised.
 */
package com.jalvolia.android.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.ui.theme.templeAppColorScheme

// Coil image with a progress indicator while it loads
@Composable
fun AsyncImageWithLoader(
    imageUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    // The spinner takes its colour from templeAppColorScheme directly rather than from
    // MaterialTheme, so it keeps the temple primary even outside DGSAASAppTheme.
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(imageUrl)
            .crossfade(true)
            .build(),
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        loading = {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(24.dp),
                color = templeAppColorScheme.primary,
                strokeWidth = 2.dp
            )
        }
    )
}
