/*
 * Holds a composable that shows NetworkUnavailableDialog, passing an empty lambda.
 */
package com.jalvolia.android.ui.components

import androidx.compose.runtime.Composable

val networkUnavailableDialogContent: @Composable () -> Unit = {
    NetworkUnavailableDialog({})
}
