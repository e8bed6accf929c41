/*
 * Serves a gallery's detail by slug as a cold Flow that emits one result, answering from an
 * in-memory per-slug cache while the entry is fresh and otherwise bridging the network layer's
 * callback GET into the coroutine. Only successful responses refresh the cache; clearing methods
 * force the next read onto the network.
 */
package com.jalvolia.android.repository

import android.content.Context
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.models.GalleryDetail
import com.jalvolia.android.models.GalleryDetailResponse
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine

class GalleryRepository(private val context: Context) {

    private val networkLayer = NetworkLayer(context)
    
    // Cache with timestamp for each gallery
    private val galleryCache = mutableMapOf<String, Pair<GalleryDetail, Long>>()
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so an entry stored at time t is served until t + 1,799,999.
     */
    private val cacheValidityDuration = 30 * 60 * 1000L // 30 minutes

    fun getGalleryDetail(slug: String, forceRefresh: Boolean = false): Flow<NetworkResult<GalleryDetail>> = flow {
        try {
            // Check cache first if not forcing refresh
            if (!forceRefresh) {
                val cached = galleryCache[slug]
                // The comparison is strict, so an entry exactly 30 minutes old is fetched again.
                if (cached != null && (System.currentTimeMillis() - cached.second) < cacheValidityDuration) {
                    emit(NetworkResult.Success(cached.first))
                    return@flow
                }
            }

            // Suspends until the callback delivers a result; if it never fires, the collector
            // waits until cancelled.
            val result = suspendCancellableCoroutine<NetworkResult<GalleryDetailResponse>> { continuation ->
                networkLayer.get("/galleries/$slug", GalleryDetailResponse::class.java) { result ->
                    continuation.resume(result)
                }
            }
            
            when (result) {
                is NetworkResult.Success -> {
                    // Unwraps the response envelope's inner data before caching it.
                    val galleryDetail = result.data.data
                    // Cache the result with current timestamp
                    galleryCache[slug] = galleryDetail to System.currentTimeMillis()
                    emit(NetworkResult.Success(galleryDetail))
                }
                is NetworkResult.Error -> emit(NetworkResult.Error(result.code, result.errorResponse))
                is NetworkResult.Exception -> emit(NetworkResult.Exception(result.e))
            }
        } catch (e: Exception) {
            emit(NetworkResult.Exception(e))
        }
    }

    fun clearCache() {
        galleryCache.clear()
    }

    fun clearGalleryCache(slug: String) {
        galleryCache.remove(slug)
    }
}
