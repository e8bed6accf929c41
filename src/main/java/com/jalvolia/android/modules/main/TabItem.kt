/*
 * Models the main screen's bottom tabs as a sealed hierarchy of two fixed singletons and a
 * CategoryTab built from each category. getTabItems builds the list with Home first, up to three
 * category tabs, then AllCategories; getDefaultTabs returns only the two fixed tabs. Equality
 * compares the runtime class and all five properties, and findTabBySlug matches category tabs
 * only.
 */
package com.jalvolia.android.modules.main

import com.jalvolia.android.R
import com.jalvolia.android.models.Category

/**
 * The private constructor limits subclasses to those nested here; the fixed tabs keep categoryId
 * -1 from the defaults.
 */
sealed class TabItem private constructor(
    val title: String,
    val icon: Int,
    val activeIcon: Int,
    val categoryId: Int = -1,
    val categorySlug: String = ""
) {
    object Home : TabItem("Home", R.drawable.ic_home, R.drawable.ic_home_active)

    object AllCategories : TabItem(
        "Categories",
        R.drawable.baseline_more_horiz_24,
        R.drawable.baseline_more_horiz_24_active
    )

    class CategoryTab(
        title: String,
        categoryId: Int,
        categorySlug: String,
        iconRes: Int = R.drawable.outline_folded_hands_24,
        activeIconRes: Int = R.drawable.outline_folded_hands_24
    ) : TabItem(
        title,
        iconRes,
        activeIconRes,
        categoryId,
        categorySlug
    )
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        /**
         * The class check keeps Home and AllCategories from equalling a CategoryTab even if every
         * field matched.
         */
        if (other == null || this::class != other::class) return false
        other as TabItem
        return title == other.title &&
                icon == other.icon &&
                activeIcon == other.activeIcon &&
                categoryId == other.categoryId &&
                categorySlug == other.categorySlug
    }
    
    /**
     * Combines the same five fields that equals compares, so tabs that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + icon
        result = 31 * result + activeIcon
        result = 31 * result + categoryId
        result = 31 * result + categorySlug.hashCode()
        return result
    }
    
    companion object {
        fun getTabItems(categories: List<Category>): List<TabItem> {
            val tabItems = mutableListOf<TabItem>(Home)
            
            // Only add maximum 3 category tabs
            categories.take(3).forEach { category ->
                val displayName = category.mobile_name?.takeIf { it.isNotEmpty() } ?: category.name
                
                // Check if it's donation category for special icon
                val isDonation = displayName.contains("donation", ignoreCase = true)
                
                // A title containing "donation" in any letter case gets the donation icons; given
                // five categories, the list ends up with five tabs.
                tabItems.add(
                    CategoryTab(
                        title = displayName,
                        categoryId = category.id,
                        categorySlug = category.slug,
                        iconRes = if (isDonation) R.drawable.ic_donation else R.drawable.outline_folded_hands_24,
                        activeIconRes = if (isDonation) R.drawable.ic_donation_active else R.drawable.outline_folded_hands_24_active
                    )
                )
            }
            
            tabItems.add(AllCategories)
            return tabItems
        }
        
        fun getDefaultTabs(): List<TabItem> {
            return listOf(Home, AllCategories)
        }
        
        /**
         * The type check means a fixed tab never matches, even when its slug is passed; returns
         * null when no tab matches.
         */
        fun findTabBySlug(tabs: List<TabItem>, slug: String): TabItem? {
            return tabs.find { tab ->
                tab is CategoryTab && tab.categorySlug == slug
            }
        }
    }
}
