/*
 * The fixed set of four section kinds a HomeSection can take.
 */
package com.jalvolia.android.models

enum class HomeSectionType {
    MAIN_BANNER,
    FEATURED_CAROUSEL,
    CATEGORY_GRID,
    MASONRY_GALLERY
}
