/*
 * Describes one image belonging to a service, with optional text, a cover flag, a sort order and
 * timestamps, and maps snake_case JSON keys onto its fields.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

data class BannerImage(
    val id: Int,
    @SerializedName("service_id")
    val serviceId: Int,
    val image: String,
    val title: String? = null,
    val description: String? = null,
    @SerializedName("is_cover")
    val isCover: Boolean = false,
    @SerializedName("sort_order")
    val sortOrder: Int = 0,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
