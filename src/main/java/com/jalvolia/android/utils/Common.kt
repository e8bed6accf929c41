package com.jalvolia.android.utils

import com.jalvolia.android.NetworkConstants
import java.util.regex.Pattern

object Common {
    /**
     * Processes image URL to get the full URL for display.
     * The path is appended to the backend base URL under '/storage/'.
     * 
     * @param url The relative image path from the API
     * @return The full URL to display the image, or empty string if no URL provided
     */
    fun processImageUrl(url: String): String {
        // Empty input is returned unchanged, so callers can treat "" as no image.
        if (url.isEmpty()) return url
        
        // Remove /api/mobile from the base URL to get the backend base
        val apiPath = "/api/mobile"
        // Strips a trailing "/api/mobile" so images resolve against the backend root, e.g.
        // "<base>/api/mobile" with "a.png" gives "<base>/storage/a.png".
        val baseWithoutApiPath = if (NetworkConstants.BASE_URL.endsWith(apiPath)) {
            NetworkConstants.BASE_URL.substring(0, NetworkConstants.BASE_URL.length - apiPath.length)
        } else {
            NetworkConstants.BASE_URL
        }

        return "$baseWithoutApiPath/storage/$url"
    }
    
    /**
     * Validates if the provided email address is in a valid format.
     * 
     * @param email The email address to validate
     * @return true if the email is valid, false otherwise
     */
    fun isValidEmail(email: String): Boolean {
        // matches() requires the whole string to fit; the domain needs at least one dot-separated
        // label after the first.
        val pattern = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
        )
        return pattern.matcher(email).matches()
    }
}
