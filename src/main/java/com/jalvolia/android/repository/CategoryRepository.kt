package com.jalvolia.android.repository

import android.content.Context
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.cache.CategoryCacheManager
import com.jalvolia.android.models.Category
import com.jalvolia.android.models.CategoryResponse
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first

/**
 * Repository for category API calls, backed by a local cache
 */
class CategoryRepository(private val context: Context) {
    
    private val cacheManager = CategoryCacheManager(context)
    private val networkLayer = NetworkLayer(context)
    
    /**
     * Fetch categories stream - supports caching and refresh logic
     * Emits cached data first, then fetches fresh data if needed
     */
    fun getCategories(forceRefresh: Boolean = false): Flow<NetworkResult<CategoryResponse>> = callbackFlow {
        
        // Step 1: Emit cached data first if available and no force refresh
        if (!forceRefresh && cacheManager.hasCachedData()) {
            val cachedCategories = cacheManager.getCachedCategories()
            val cachedResponse = CategoryResponse(
                message = "success",
                data = cachedCategories
            )
            trySend(NetworkResult.Success(cachedResponse))
        }
        
        // Step 2: Fetch fresh data if needed (no cache, needs refresh, or force refresh)
        val shouldFetch = !cacheManager.hasCachedData() || 
                         cacheManager.needsRefresh() || 
                         forceRefresh
        
        // Checked after the cached emission, so with a fresh cache the flow emits only that cached
        // value and then stays open without a network call.
        if (shouldFetch) {
            // Fetch fresh data from API
            networkLayer.get(
                "/categories?show_on_mobile=true",
                CategoryResponse::class.java
            ) { result ->
                when (result) {
                    is NetworkResult.Success -> {
                        // Save to cache
                        cacheManager.cacheCategories(result.data.data)
                        // Emit fresh data
                        trySend(result)
                    }
                    is NetworkResult.Error -> {
                        // If fetch failed and we have no cached data, emit error
                        if (!cacheManager.hasCachedData()) {
                            // The cache is re-checked when the result arrives, so if data is
                            // cached the failure is dropped and collectors keep the cached value.
                            trySend(result)
                        }
                        // If we have cached data, we already emitted it above
                    }
                    is NetworkResult.Exception -> {
                        // Same logic as error
                        if (!cacheManager.hasCachedData()) {
                            trySend(result)
                        }
                    }
                }
            }
        }
        
        // Required by callbackFlow. The flow never completes by itself, so collectors must cancel
        // it or take a bounded number of values.
        awaitClose { }
    }
    
    /**
     * Get cached categories without fetching
     */
    fun getCachedCategories(): List<Category> {
        return cacheManager.getCachedCategories()
    }
    
    /**
     * Check if categories are cached
     */
    fun hasCachedData(): Boolean {
        return cacheManager.hasCachedData()
    }
    
    /**
     * Clear category cache
     */
    fun clearCache() {
        cacheManager.clearCache()
    }
    
    /**
     * Check if cache needs refresh
     */
    fun needsRefresh(): Boolean {
        return cacheManager.needsRefresh()
    }

    /**
     * Fetch categories from API (always fetches fresh data)
     */
    fun forceRefreshCategories(): Flow<NetworkResult<CategoryResponse>> = callbackFlow {
        // Unlike getCategories, this emits no cached value and sends errors even when a cache
        // exists.
        networkLayer.get(
            "/categories?show_on_mobile=true",
            CategoryResponse::class.java
        ) { result ->
            when (result) {
                is NetworkResult.Success -> {
                    // Save to cache
                    cacheManager.cacheCategories(result.data.data)
                    // The cache is written before sending, so code resuming after the send, such
                    // as refreshCategories, sees the new data.
                    trySend(result)
                }
                is NetworkResult.Error,
                is NetworkResult.Exception -> {
                    trySend(result)
                }
            }
        }
        
        awaitClose { }
    }

    /**
     * Fetch fresh categories into the cache
     */
    suspend fun refreshCategories() {
        // first() returns after any result, including errors, without throwing, and then cancels
        // the open flow.
        forceRefreshCategories().first()
    }
}
