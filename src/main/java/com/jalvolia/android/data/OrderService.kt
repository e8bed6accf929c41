/*
 * Describes one service record as read from JSON with Gson, each property bound to a snake_case
 * key by its SerializedName annotation. When only order metadata is at hand, the companion's
 * fromMetadata builds a record from the service id and name alone and fills every other property
 * with a fixed default, so code that expects a full record can still get one.
 */
package com.jalvolia.android.data

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these properties by reflection rather than through this constructor, so a key missing
 * from the JSON is not caught by the non-null types of id, name, slug, status, purchasable or
 * minPrice.
 */
data class OrderService(
    @SerializedName("id")
    val id: Int,
    @SerializedName("category_id")
    val categoryId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("description")
    val description: String?,
    @SerializedName("banner_image")
    val bannerImage: String?,
    @SerializedName("status")
    val status: String,
    @SerializedName("purchasable")
    val purchasable: String,
    @SerializedName("min_price")
    val minPrice: Int,
    @SerializedName("starts_at")
    val startsAt: String?,
    @SerializedName("ends_at")
    val endsAt: String?,
    @SerializedName("gallery_id")
    val galleryId: Int?,
    @SerializedName("frequency")
    val frequency: String?,
    @SerializedName("performance_duration_mins")
    val performanceDurationMins: Int?,
    @SerializedName("online_quota")
    val onlineQuota: Int?,
    @SerializedName("offline_quota")
    val offlineQuota: Int?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("is_schedule_created")
    val isScheduleCreated: Boolean?,
    @SerializedName("is_quota_based")
    val isQuotaBased: Boolean?,
    @SerializedName("processing_status")
    val processingStatus: String?,
    @SerializedName("processing_percentage")
    val processingPercentage: Int?,
    @SerializedName("specific_dates")
    val specificDates: String?,
    @SerializedName("is_online_only")
    val isOnlineOnly: Boolean?,
    @SerializedName("max_count_per_booking")
    val maxCountPerBooking: Int?,
    @SerializedName("max_attendees")
    val maxAttendees: Int?,
    @SerializedName("is_fast_track")
    val isFastTrack: Boolean?,
    @SerializedName("is_donation")
    val isDonation: Boolean?,
    @SerializedName("is_featured")
    val isFeatured: Boolean?,
    @SerializedName("sort")
    val sort: Int?
) {
    companion object {
        /**
         * Copies only serviceId and serviceName from the metadata, so the result carries no real
         * category, price, schedule or quota data, and code that reads those from it sees
         * defaults.
         */
        fun fromMetadata(metadata: OrderMetadata): OrderService {
            // For a metadata with serviceId 7, the result has id 7, categoryId 0, minPrice 0,
            // status "active", purchasable "yes", an empty slug and null in all nullable
            // properties.
            return OrderService(
                id = metadata.serviceId,
                categoryId = 0,
                name = metadata.serviceName,
                slug = "",
                description = null,
                bannerImage = null,
                status = "active",
                purchasable = "yes",
                minPrice = 0,
                startsAt = null,
                endsAt = null,
                galleryId = null,
                frequency = null,
                performanceDurationMins = null,
                onlineQuota = null,
                offlineQuota = null,
                createdAt = null,
                updatedAt = null,
                isScheduleCreated = null,
                isQuotaBased = null,
                processingStatus = null,
                processingPercentage = null,
                specificDates = null,
                isOnlineOnly = null,
                maxCountPerBooking = null,
                maxAttendees = null,
                isFastTrack = null,
                isDonation = null,
                isFeatured = null,
                sort = null
            )
        }
    }
}
