/*
 * Turns each gallery-detail network result into updates of the three screen states it was given,
 * and is passed as the flow collector by both gallery screens.
 */
package com.jalvolia.android.modules.gallery

import androidx.compose.runtime.MutableState
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.models.GalleryDetail

// Applies a gallery detail fetch result to the viewer screen state.
internal class ApplyGalleryDetailResult(
    private val galleryDetail: MutableState<GalleryDetail?>,
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<String?>
) : suspend (NetworkResult<GalleryDetail>) -> Unit {
    override suspend fun invoke(result: NetworkResult<GalleryDetail>) {
        // Every branch ends loading; only Success replaces the gallery and clears error, so a
        // failure keeps any gallery already loaded.
        when (result) {
            is NetworkResult.Success -> {
                galleryDetail.value = result.data
                isLoading.value = false
                error.value = null
            }

            is NetworkResult.Error -> {
                error.value = result.errorResponse?.message ?: "Network error occurred"
                isLoading.value = false
            }

            is NetworkResult.Exception -> {
                error.value = result.e.message ?: "Unknown error occurred"
                isLoading.value = false
            }
        }
    }
}
