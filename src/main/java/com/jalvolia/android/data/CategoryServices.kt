/*
 * Groups one category with the list of services that belong to it.
 */
package com.jalvolia.android.data

data class CategoryServices(
    val category: Category,
    val services: List<Service>
)
