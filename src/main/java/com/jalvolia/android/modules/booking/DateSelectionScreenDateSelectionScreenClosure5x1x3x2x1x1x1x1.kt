package com.jalvolia.android.modules.booking

import androidx.compose.runtime.MutableState

// Date card click: choose the date
internal class DateSelectionScreenDateSelectionScreenClosure5x1x3x2x1x1x1x1(
    private val item: String,
    private val selectedDate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        selectedDate.value = item
    }
}
