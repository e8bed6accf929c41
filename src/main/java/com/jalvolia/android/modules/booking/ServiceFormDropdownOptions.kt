/*
 * Renders the items of one form field's dropdown as a composable ColumnScope function. Each option
 * becomes a menu item that shows its text and stores it through ServiceFormDropdownOptionClick.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.jalvolia.android.data.booking.ServiceFormField

internal class ServiceFormDropdownOptions(
    private val options: List<String>,
    private val field: ServiceFormField,
    private val formData: SnapshotStateMap<String, String>,
    private val expanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        // Items follow list order, one per entry, so a repeated option gives a repeated item.
        options.forEach { option ->
            DropdownMenuItem(
                text = ServiceFormDropdownOptionText(option),
                onClick = remember(field, option) {
                    // Remembered per field and option, so the click object is reused across
                    // recompositions of that entry.
                    ServiceFormDropdownOptionClick(formData, field, option, expanded)
                }
            )
        }
    }
}
