/*
 * Wraps each callback-based GET in a cold callbackFlow, so every collection sends a new request
 * and emits the callback's result.
 */
package com.jalvolia.android.repository

import android.content.Context
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.EventDetailResponse
import com.jalvolia.android.data.EventsResponse
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Repository for event-related API calls
 */
class EventRepository(private val context: Context) {
    
    private val networkLayer = NetworkLayer(context)
    
    /**
     * Get all events from API
     */
    fun getEvents(): Flow<NetworkResult<EventsResponse>> = callbackFlow {
        // Success, error and exception results all pass through unchanged, and trySend drops one
        // silently if the channel is closed.
        networkLayer.get("/events", EventsResponse::class.java) { result ->
            trySend(result)
        }
        // Keeps the flow open after the result, so collectors must cancel or take only the first
        // value.
        awaitClose { }
    }
    
    /**
     * Get event detail by slug from API
     */
    fun getEventDetail(slug: String): Flow<NetworkResult<EventDetailResponse>> = callbackFlow {
        networkLayer.get("/events/$slug", EventDetailResponse::class.java) { result ->
            trySend(result)
        }
        awaitClose { }
    }
}
