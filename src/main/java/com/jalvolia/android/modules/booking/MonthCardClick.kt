package com.jalvolia.android.modules.booking

import androidx.compose.runtime.MutableState

// Month card click: choose the month and go on to its dates
internal class MonthCardClick(
    private val item: String,
    private val selectedMonth: MutableState<String?>,
    private val currentStep: MutableState<Int>
) : () -> Unit {
    /**
     * One click both chooses the month and moves on to step 2 (the dates). The back button undoes
     * both.
     */
    override fun invoke() {
        selectedMonth.value = item
        currentStep.value = 2
    }
}
