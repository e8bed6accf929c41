/*
 * One page link with a label and active flag; its url may be null.
 */
package com.jalvolia.android.data

data class PaginationLink(
    val url: String?,
    val label: String,
    val active: Boolean
)
