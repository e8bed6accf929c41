package com.jalvolia.android.modules.booking

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Dropdown option text
internal class ServiceFormScreenServiceFormScreenClosure5x1x3x2x1x2x5x6x1x1(
    private val option: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(option)
    }
}
