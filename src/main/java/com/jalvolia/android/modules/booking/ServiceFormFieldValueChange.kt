/*
 * Text-change callback for a form field: stores each new value in the shared map under the field's
 * name, replacing the previous one.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.jalvolia.android.data.booking.ServiceFormField

internal class ServiceFormFieldValueChange(
    private val formData: SnapshotStateMap<String, String>,
    private val field: ServiceFormField
) : (String) -> Unit {

    override fun invoke(value: String) {
        formData[field.name] = value
    }
}
