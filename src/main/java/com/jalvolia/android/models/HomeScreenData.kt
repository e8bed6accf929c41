/*
 * Gson-mapped home screen payload: tenant, featured services, categories and galleries, with
 * snake_case keys renamed.
 */
package com.jalvolia.android.models

import com.google.gson.annotations.SerializedName

data class HomeScreenData(
    val tenant: Tenant,
    @SerializedName("featured_services")
    val featuredServices: List<Service>,
    @SerializedName("categories")
    val categories: List<HCategory>,
    val galleries: List<Gallery>
)
