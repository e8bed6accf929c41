package com.jalvolia.android.modules.booking

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Dropdown option text
internal fun ServiceFormScreenServiceFormScreenClosure5x1x3x2x1x2x5x6x1x1(
    option: String
): @Composable () -> Unit = {
    Text(option)
}
