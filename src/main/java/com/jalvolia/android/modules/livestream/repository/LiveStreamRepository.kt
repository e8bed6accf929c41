/*
 * Builds its own NetworkLayer from the given context and forwards each request to that layer's get
 * call with a path and a response class. The caller's callback is passed through unchanged.
 */
package com.jalvolia.android.modules.livestream.repository

import android.content.Context
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.models.LiveStreamDetailResponse
import com.jalvolia.android.models.LiveStreamListResponse

/**
 * Repository for live stream API calls
 */
class LiveStreamRepository(private val context: Context) {

    private val networkLayer = NetworkLayer(context)

    fun getLiveStreams(callback: (NetworkResult<LiveStreamListResponse>) -> Unit) {
        networkLayer.get("/live-streams", LiveStreamListResponse::class.java, callback)
    }

    fun getLiveStreamDetails(slug: String, callback: (NetworkResult<LiveStreamDetailResponse>) -> Unit) {
        // The slug is inserted into the path as given, without encoding.
        networkLayer.get("/live-streams/$slug", LiveStreamDetailResponse::class.java, callback)
    }
}
