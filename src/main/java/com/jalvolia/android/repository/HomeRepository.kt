/*
 * Loads home screen data from the "/homescreen" endpoint and turns it into the ordered sections
 * the home screen shows. getHomeScreenData wraps the callback-based NetworkLayer request in a
 * flow. It keeps the last successful payload and its time in memory, and serves that payload
 * instead of the network while it is fresh or when the request fails. clearCache and
 * getCacheAgeInMinutes read and reset the same two cache fields, while createHomeSections only
 * maps a HomeScreenData it is given.
 */
package com.jalvolia.android.repository

import android.content.Context
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.models.HomeItem
import com.jalvolia.android.models.HomeItemType
import com.jalvolia.android.models.HomeScreenData
import com.jalvolia.android.models.HomeScreenResponse
import com.jalvolia.android.models.HomeSection
import com.jalvolia.android.models.HomeSectionType
import com.jalvolia.android.utils.ImageUrlUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class HomeRepository(private val context: Context) {

    private val networkLayer = NetworkLayer(context)

    // Cache for home screen data
    private var cachedHomeScreenData: HomeScreenData? = null
    /**
     * Zero means nothing has been cached since construction or the last clearCache.
     */
    private var cacheTimestamp: Long = 0
    private val cacheValidityDuration = 10 // compared against elapsed milliseconds

    /**
     * Get home screen data with caching support
     */
    fun getHomeScreenData(forceRefresh: Boolean = false): Flow<NetworkResult<HomeScreenData>> = flow {
        // Every failure path below falls back to the cached payload as a Success, so a collector
        // cannot tell stale data from a fresh response whenever a cache exists.
        try {
            // Check if cache is still valid
            if (!forceRefresh && isCacheValid()) {
                cachedHomeScreenData?.let {
                    emit(NetworkResult.Success(it))
                    // Ends the flow block early so no network request is made when the cache is
                    // fresh and forceRefresh is false.
                    return@flow
                }
            }

            // Fetch from network
            val result = suspendCancellableCoroutine<NetworkResult<HomeScreenResponse>> { continuation ->
                networkLayer.get("/homescreen", HomeScreenResponse::class.java) { networkResult ->
                    continuation.resume(networkResult)
                }
            }

            // The callback result is wrapped in a response object, so the payload cached and
            // emitted on success is its inner data field.
            when (result) {
                is NetworkResult.Success -> {
                    // Cache the successful response
                    cachedHomeScreenData = result.data.data
                    // The timestamp is taken when the response arrives, not when the request
                    // started, so freshness counts from arrival.
                    cacheTimestamp = System.currentTimeMillis()
                    emit(NetworkResult.Success(result.data.data))
                }
                is NetworkResult.Error -> {
                    // Try to return cached data on error
                    cachedHomeScreenData?.let {
                        emit(NetworkResult.Success(it))
                    } ?: emit(NetworkResult.Error(result.code, result.errorResponse))
                }
                is NetworkResult.Exception -> {
                    // Try to return cached data on exception
                    cachedHomeScreenData?.let {
                        emit(NetworkResult.Success(it))
                    } ?: emit(NetworkResult.Exception(result.e))
                }
            }
        } catch (e: Exception) {
            // Return cached data if available
            cachedHomeScreenData?.let {
                emit(NetworkResult.Success(it))
            } ?: emit(NetworkResult.Exception(e))
        }
    }

    /**
     * Check if cached data is still valid
     */
    private fun isCacheValid(): Boolean {
        // The cache counts as fresh only if a payload exists and fewer than cacheValidityDuration
        // milliseconds have passed since it was stored. For example, a payload stored 5 ms ago
        // passes, and one stored 10 ms ago fails.
        return cachedHomeScreenData != null &&
               (System.currentTimeMillis() - cacheTimestamp) < cacheValidityDuration
    }

    /**
     * Clear cache
     */
    fun clearCache() {
        // Resetting both fields makes isCacheValid false and the cache age 0. The next fetch goes
        // to the network, and failures no longer fall back to old data.
        cachedHomeScreenData = null
        cacheTimestamp = 0
    }

    /**
     * Get cache age in minutes
     */
    fun getCacheAgeInMinutes(): Long {
        // Integer division truncates the result, so 150000 ms elapsed reports 2 minutes. With no
        // cached payload the result is 0, the same as a payload that is under a minute old.
        return if (cachedHomeScreenData != null) {
            (System.currentTimeMillis() - cacheTimestamp) / (1000 * 60)
        } else 0
    }

    /**
     * Transform API data to HomeSection list
     */
    fun createHomeSections(data: HomeScreenData): List<HomeSection> {
        // Section order is fixed: banner, featured services, categories, then galleries. The
        // banner is always added, and each later section is added only when its source list is
        // non-empty.
        val sections = mutableListOf<HomeSection>()

        // 1. Main Banner Section
        sections.add(
            HomeSection(
                id = "main_banner",
                title = "",
                type = HomeSectionType.MAIN_BANNER,
                items = listOf(
                    HomeItem(
                        id = 0,
                        type = HomeItemType.BANNER,
                        title = data.tenant.name,
                        subtitle = null,
                        imageUrl = ImageUrlUtils.getFullImageUrl(data.tenant.mainBackgroundImage)
                    )
                )
            )
        )

        // 2. Featured Services Carousel
        if (data.featuredServices.isNotEmpty()) {
            // A service without a featured image gets an empty imageUrl rather than going through
            // ImageUrlUtils.
            sections.add(
                HomeSection(
                    id = "featured_services",
                    title = "Featured Services",
                    type = HomeSectionType.FEATURED_CAROUSEL,
                    items = data.featuredServices.map { service ->
                        HomeItem(
                            id = service.id,
                            type = HomeItemType.SERVICE,
                            title = service.name,
                            subtitle = service.description,
                            imageUrl = service.featuredImage?.let { ImageUrlUtils.getFullImageUrl(it) } ?: "",
                            slug = service.slug,
                            price = service.minPrice
                        )
                    }
                )
            )
        }

        // 3. Categories Grid
        if (data.categories.isNotEmpty()) {
            // The logo is preferred over the banner image. If the logo is null, the banner image
            // is passed on to getFullImageUrl.
            sections.add(
                HomeSection(
                    id = "categories",
                    title = "Categories",
                    type = HomeSectionType.CATEGORY_GRID,
                    items = data.categories.map { category ->
                        HomeItem(
                            id = category.id,
                            type = HomeItemType.CATEGORY,
                            title = category.name,
                            subtitle = category.description,
                            imageUrl = ImageUrlUtils.getFullImageUrl(category.logo ?: category.bannerImage),
                            slug = category.slug
                        )
                    }
                )
            )
        }

        // 4. Gallery/Events Masonry
        // Sort galleries to put items with images first, then those without
        val sortedGalleries = data.galleries.sortedBy { it.coverImage == null }

        // sortedBy on a Boolean puts false (has a cover) before true and keeps the input order
        // within each group. For example, [A(no cover), B(cover), C(no cover)] becomes [B, A, C].
        if (data.galleries.isNotEmpty()) {
            sections.add(
                HomeSection(
                    id = "galleries",
                    title = "Gallery",
                    type = HomeSectionType.MASONRY_GALLERY,
                    items = sortedGalleries.map { gallery ->
                        HomeItem(
                            id = gallery.id,
                            type = HomeItemType.GALLERY,
                            title = gallery.name,
                            subtitle = gallery.description,
                            imageUrl = gallery.coverImage?.let { ImageUrlUtils.getFullImageUrl(it) } ?: "",
                            slug = gallery.slug
                        )
                    }
                )
            )
        }

        // The list may hold just the banner section when all three source lists are empty.
        return sections
    }
}
