/*
 * Pairs the verify and resend strings together as one value.
 */
package com.jalvolia.android.data

data class NextSteps(
    val verify: String,
    val resend: String
)
