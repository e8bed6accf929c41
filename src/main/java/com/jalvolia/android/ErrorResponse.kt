/*
 * Holds an error body's message and its per-field error lists.
 */
package com.jalvolia.android

data class ErrorResponse(
    val message: String? = null,
    val errors: Map<String, List<String>>? = null
)
