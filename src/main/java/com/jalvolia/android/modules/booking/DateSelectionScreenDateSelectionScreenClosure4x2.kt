package com.jalvolia.android.modules.booking

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Back icon: from the date step back to the months, else leave the screen
internal class DateSelectionScreenDateSelectionScreenClosure4x2(
    private val onBackPressed: () -> Unit,
    private val currentStep: MutableState<Int>,
    private val selectedMonth: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = {
            if (currentStep.value == 2) {
                currentStep.value = 1
                selectedMonth.value = null
            } else {
                onBackPressed()
            }
        }) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
    }
}
