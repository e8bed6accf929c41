package com.jalvolia.android.modules.booking

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.jalvolia.android.data.booking.ServiceFormField

internal class ServiceFormScreenServiceFormScreenClosure5x1x3x2x1x2x6x1(
    private val formData: SnapshotStateMap<String, String>,
    private val field: ServiceFormField
) : (String) -> Unit {

    override fun invoke(value: String) {
        formData[field.name] = value
    }
}
