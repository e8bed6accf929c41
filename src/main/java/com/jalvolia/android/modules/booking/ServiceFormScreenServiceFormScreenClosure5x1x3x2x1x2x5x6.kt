package com.jalvolia.android.modules.booking

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.jalvolia.android.data.booking.ServiceFormField

internal class ServiceFormScreenServiceFormScreenClosure5x1x3x2x1x2x5x6(
    private val options: List<String>,
    private val field: ServiceFormField,
    private val formData: SnapshotStateMap<String, String>,
    private val expanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        options.forEach { option ->
            DropdownMenuItem(
                text = ServiceFormScreenServiceFormScreenClosure5x1x3x2x1x2x5x6x1x1(option),
                onClick = remember(field, option) {
                    ServiceFormScreenServiceFormScreenClosure5x1x3x2x1x2x5x6x1x2x1(formData, field, option, expanded)
                }
            )
        }
    }
}
