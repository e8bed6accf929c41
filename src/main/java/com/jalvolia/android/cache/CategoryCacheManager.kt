/*
 * Keeps a category list as JSON in private shared preferences, together with the time it was
 * written, and mirrors that list in a state flow for observers. The constructor loads any stored
 * JSON into the flow. cacheCategories writes both keys and updates the flow, and clearCache
 * removes both keys and empties the flow. The freshness checks read only the timestamp, so data
 * aged between 15 minutes and 24 hours is both valid and due for a refresh.
 */
package com.jalvolia.android.cache

import android.content.Context
import android.content.SharedPreferences

import com.jalvolia.android.models.Category
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manager for caching categories data locally
 */
class CategoryCacheManager(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(CACHE_PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * The flow starts empty and stays empty when nothing is stored yet.
     */
    private val _cachedCategories = MutableStateFlow<List<Category>>(emptyList())
    val cachedCategories: Flow<List<Category>> = _cachedCategories.asStateFlow()

    init {
        // Load cached data on initialization
        loadCachedCategories()
    }

    private fun loadCachedCategories() {
        val cachedJson = prefs.getString(KEY_CATEGORIES, null)
        if (cachedJson != null) {
            try {
                val type = object : TypeToken<List<Category>>() {}.type
                val categories = gson.fromJson<List<Category>>(cachedJson, type)
                _cachedCategories.value = categories
            } catch (e: Exception) {
                // If cached data is corrupted, clear it
                clearCache()
                _cachedCategories.value = emptyList()
            }
        }
    }

    fun cacheCategories(categories: List<Category>) {
        try {
            val json = gson.toJson(categories)
            // apply() queues the write to disk without waiting, so the flow below is updated
            // before the data may actually be persisted.
            prefs.edit()
                .putString(KEY_CATEGORIES, json)
                .putLong(KEY_LAST_UPDATED, System.currentTimeMillis())
                .apply()

            _cachedCategories.value = categories
        } catch (e: Exception) {
            // Handle caching error
            e.printStackTrace()
        }
    }

    /**
     * Check if cached data is still valid (within 24 hours)
     */
    fun isCacheValid(): Boolean {
        // With no stored timestamp the default of 0 makes the age equal to the whole current epoch
        // time, so this returns false.
        val lastUpdated = prefs.getLong(KEY_LAST_UPDATED, 0L)
        val currentTime = System.currentTimeMillis()
        return currentTime - lastUpdated < CACHE_VALIDITY_DURATION
    }

    /**
     * Check if we need to refresh data in background (older than 15 minutes)
     */
    fun needsRefresh(): Boolean {
        // A missing timestamp defaults to 0, so an empty cache always reports that it needs a
        // refresh.
        val lastUpdated = prefs.getLong(KEY_LAST_UPDATED, 0L)
        val currentTime = System.currentTimeMillis()
        return currentTime - lastUpdated >= CACHE_REFRESH_INTERVAL
    }

    /**
     * Get current cached categories
     */
    fun getCachedCategories(): List<Category> {
        return _cachedCategories.value
    }

    fun hasCachedData(): Boolean {
        // Both conditions must hold, so a stored empty list, or a stored value that failed to
        // parse, counts as no data.
        return prefs.contains(KEY_CATEGORIES) && getCachedCategories().isNotEmpty()
    }

    fun clearCache() {
        prefs.edit()
            .remove(KEY_CATEGORIES)
            .remove(KEY_LAST_UPDATED)
            .apply()
        _cachedCategories.value = emptyList()
    }

    /**
     * Get last update timestamp
     */
    fun getLastUpdateTime(): Long {
        return prefs.getLong(KEY_LAST_UPDATED, 0L)
    }

    companion object {
        private const val CACHE_PREFS_NAME = "category_cache"
        private const val KEY_CATEGORIES = "categories"
        private const val KEY_LAST_UPDATED = "last_updated"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms.
         */
        private const val CACHE_VALIDITY_DURATION = 24 * 60 * 60 * 1000L // 24 hours
        /**
         * 15 × 60 × 1000 = 900,000 ms.
         */
        private const val CACHE_REFRESH_INTERVAL = 15 * 60 * 1000L // 15 minutes
    }
}
