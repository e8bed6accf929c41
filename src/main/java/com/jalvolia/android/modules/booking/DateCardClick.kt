package com.jalvolia.android.modules.booking

import androidx.compose.runtime.MutableState

// Date card click: choose the date
internal class DateCardClick(
    private val item: String,
    private val selectedDate: MutableState<String?>
) : () -> Unit {
    /**
     * This stores the raw date string, not the formatted label, so it compares equal to the item
     * in DateGridItem.
     */
    override fun invoke() {
        selectedDate.value = item
    }
}
