package com.jalvolia.android.modules.booking

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Dropdown option text
internal fun ServiceFormDropdownOptionText(
    option: String
): @Composable () -> Unit = {
    Text(option)
}
