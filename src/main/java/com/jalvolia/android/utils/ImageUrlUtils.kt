package com.jalvolia.android.utils

import com.jalvolia.android.NetworkConstants

/**
 * Utility class for handling image URLs throughout the application.
 */
object ImageUrlUtils {
    
    /**
     * Constructs a full image URL from a relative backend path.
     * The path is first processed by [Common.processImageUrl]; a result that does not start
     * with "http" additionally gets BASE_URL and "/storage/" prepended.
     * 
     * @param imagePath The image path, may be null
     * @return A complete image URL suitable for loading in the app, or null if imagePath is null or empty
     */
    fun getFullImageUrl(imagePath: String?): String? {
        // Treat a null path as empty
        val imageUrl = Common.processImageUrl(imagePath ?: "")
        // Both null and empty input give null here, whereas Common.processImageUrl returns "".
        if (imageUrl.isEmpty()) return null
        
        // If already a full URL, return as-is
        // Otherwise, construct full URL with backend base URL
        return if (imageUrl.startsWith("http")) {
            // startsWith("http") also matches "https".
            imageUrl
        } else {
            // This prefix is the full BASE_URL, without the "/api/mobile" removal done in Common.
            NetworkConstants.BASE_URL + "/storage/" + imageUrl
        }
    }
}
