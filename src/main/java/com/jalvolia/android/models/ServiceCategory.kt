/*
 * Category record nested inside Service; its three fields map to JSON keys of the same name.
 */
package com.jalvolia.android.models

data class ServiceCategory(
    val id: Int,
    val name: String,
    val slug: String
)
