/*
 * Describes one input field of a service's form as read from JSON, with Gson binding each property
 * to its snake_case key.
 */
package com.jalvolia.android.data.booking

import com.google.gson.annotations.SerializedName

/**
 * Only label, placeholder and options are nullable, and options is kept as one unparsed string.
 */
data class ServiceFormField(
    @SerializedName("id")
    val id: Int,
    @SerializedName("service_id")
    val serviceId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("type")
    val type: String,
    @SerializedName("is_required")
    val isRequired: Boolean,
    @SerializedName("placeholder")
    val placeholder: String? = null,
    @SerializedName("options")
    val options: String? = null,
    @SerializedName("sort_order")
    val sortOrder: Int
)
