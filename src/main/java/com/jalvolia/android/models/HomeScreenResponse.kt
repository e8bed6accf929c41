/*
 * Gson envelope around HomeScreenData, adding a status and a cached_at string.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class HomeScreenResponse(
    val status: String,
    val data: HomeScreenData,
    @SerializedName("cached_at")
    val cachedAt: String
)
