/*
 * Builds a multi-line, human-readable report on the category cache for debugging. It asks a
 * CategoryCacheManager whether cached data exists, whether the cache is valid, when it was last
 * updated and which categories it holds.
 */
package com.jalvolia.android.utils

import android.content.Context
import com.jalvolia.android.cache.CategoryCacheManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CacheDebugUtils {
    fun getCacheInfo(context: Context): String {
        // A new manager is created on each call, so the report reflects whatever that manager
        // reads at call time.
        val cacheManager = CategoryCacheManager(context)
        return buildString {
            appendLine("=== CATEGORY CACHE INFO ===")
            appendLine("Has cached data: ${cacheManager.hasCachedData()}")
            appendLine("Cache is valid: ${cacheManager.isCacheValid()}")
            val lastUpdate = cacheManager.getLastUpdateTime()
            // Zero or negative means "Never". A positive value is read as epoch milliseconds and
            // shown in the device's default locale and time zone.
            if (lastUpdate > 0) {
                val date = Date(lastUpdate)
                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                appendLine("Last updated: ${formatter.format(date)}")
            } else {
                appendLine("Last updated: Never")
            }
            val categories = cacheManager.getCachedCategories()
            appendLine("Cached categories count: ${categories.size}")
            // The header and per-category lines appear only when at least one category is cached.
            if (categories.isNotEmpty()) {
                appendLine("Cached categories:")
                categories.forEach { category ->
                    appendLine("  - ${category.name} (${category.slug})")
                }
            }
        }
    }
}
