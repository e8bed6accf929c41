/*
 * Groups HomeItem entries under an id, a title and a HomeSectionType.
 */
package com.jalvolia.android.models

data class HomeSection(
    val id: String,
    val title: String,
    val type: HomeSectionType,
    val items: List<HomeItem>
)
