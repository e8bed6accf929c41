/*
 * Renders an event's main image as one lazy-list item: the object is built with a context and the
 * event, then called with the item scope, which it does not use, to emit a single full-width
 * image.
 */
package com.jalvolia.android.modules.events

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.jalvolia.android.data.EventDetail
import com.jalvolia.android.utils.ImageUrlUtils

// Lazy list item showing the event's image at full width.
internal class EventDetailImageItem(
    private val context: Context,
    private val event: EventDetail
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Fit scaling shows the whole image; with full width set, the height follows the image's
        // own proportions.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(ImageUrlUtils.getFullImageUrl(event.image))
                .crossfade(true)
                .build(),
            contentDescription = event.title,
            modifier = Modifier
                .fillMaxWidth(),
            contentScale = ContentScale.Fit
        )
    }
}
