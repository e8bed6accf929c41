package com.jalvolia.android.modules.booking

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Top bar title for the current step
internal fun DateSelectionTitle(
    currentStep: MutableState<Int>
): @Composable () -> Unit = {
    Text(if (currentStep.value == 1) "Select Month" else "Select Date")
}
