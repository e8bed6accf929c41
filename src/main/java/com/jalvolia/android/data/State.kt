/*
 * Holds one state entry: a numeric id and its display name.
 */
package com.jalvolia.android.data

data class State(
    val statesId: Int,
    val statesName: String
)
