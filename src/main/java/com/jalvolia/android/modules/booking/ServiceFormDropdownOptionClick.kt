/*
 * Click handler for one dropdown option: writes the option into the shared form map under the
 * field's name, then closes the menu.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.jalvolia.android.data.booking.ServiceFormField

// Dropdown option click: store the option and close the menu
internal class ServiceFormDropdownOptionClick(
    private val formData: SnapshotStateMap<String, String>,
    private val field: ServiceFormField,
    private val option: String,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    /**
     * Picking again replaces the earlier value, because the map is keyed by field name.
     */
    override fun invoke() {
        formData[field.name] = option
        expanded.value = false
    }
}
