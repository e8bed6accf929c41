/*
 * Describes a category for Gson; logo and bannerImage may be null, while description and
 * mobileName may not.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class HCategory(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String,
    val logo: String?,
    @SerializedName("banner_image")
    val bannerImage: String?,
    @SerializedName("mobile_name")
    val mobileName: String
)
