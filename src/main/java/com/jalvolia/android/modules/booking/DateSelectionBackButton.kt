/*
 * Builds the back icon for the two-step month-then-date picker; its click reads and writes the
 * caller's step and month states.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Back icon: from the date step back to the months, else leave the screen
internal fun DateSelectionBackButton(
    onBackPressed: () -> Unit,
    currentStep: MutableState<Int>,
    selectedMonth: MutableState<String?>
): @Composable () -> Unit = {
    IconButton(onClick = {
        if (currentStep.value == 2) {
            // On step 2, back returns to the month list instead of leaving.
            currentStep.value = 1
            // Clearing the month undoes what a month click set, so no month stays chosen until the
            // user picks one again.
            selectedMonth.value = null
        } else {
            // Any other step, such as 1, hands back to the caller.
            onBackPressed()
        }
    }) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}
