package com.jalvolia.android.ui.components

import androidx.compose.runtime.Composable

val lambda1: @Composable () -> Unit = {
    NetworkUnavailableDialog({})
}
