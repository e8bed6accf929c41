package com.jalvolia.android.utils

import com.jalvolia.android.data.Category
import com.jalvolia.android.data.Service
import com.jalvolia.android.models.HomeItem
import com.jalvolia.android.models.HomeItemType
import com.jalvolia.android.models.HomeSection
import com.jalvolia.android.models.HomeSectionType

/**
 * Maps API models (Service, Category) to HomeItem for use in HomeScreen
 */
object HomeModelMapper {
    
    /**
     * Maps a Service model to a HomeItem
     */
    fun mapServiceToHomeItem(service: Service): HomeItem {
        // Only an explicit true for isDonation gives DONATION; null or false gives SERVICE.
        return HomeItem(
            id = service.id,
            type = if (service.isDonation == true) HomeItemType.DONATION else HomeItemType.SERVICE,
            title = service.name,
            description = service.description,
            imageUrl = service.bannerImage,
            deepLink = "service/${service.slug}",
            price = service.minPrice
        )
    }
    
    /**
     * Maps a Category model to a HomeItem
     */
    fun mapCategoryToHomeItem(category: Category): HomeItem {
        // A null category name becomes an empty title; price is not set and keeps HomeItem's
        // default.
        return HomeItem(
            id = category.id,
            type = HomeItemType.CATEGORY,
            title = category.name ?: "",
            description = category.description,
            imageUrl = category.bannerImage,
            deepLink = "category/${category.slug}"
        )
    }
    
    /**
     * Creates a HomeSection from a list of Services
     */
    fun createServiceSection(
        id: String,
        title: String,
        type: HomeSectionType,
        services: List<Service>
    ): HomeSection {
        // Items keep the order of the input list; an empty list gives a section with no items.
        return HomeSection(
            id = id,
            title = title,
            type = type,
            items = services.map { mapServiceToHomeItem(it) }
        )
    }
    
    /**
     * Creates a HomeSection from a list of Categories
     */
    fun createCategorySection(
        id: String,
        title: String,
        type: HomeSectionType,
        categories: List<Category>
    ): HomeSection {
        // Follows the same rules as createServiceSection: input order is kept, and an empty list
        // gives an empty section.
        return HomeSection(
            id = id,
            title = title,
            type = type,
            items = categories.map { mapCategoryToHomeItem(it) }
        )
    }
}
