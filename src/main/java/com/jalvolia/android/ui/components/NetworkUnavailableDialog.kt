/*
 * Offline notice that cannot be dismissed: onDismissRequest is empty and back press and outside
 * taps are turned off, so it stays until the caller stops composing it; Retry only calls onRetry.
 */
package com.jalvolia.android.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

@Composable
fun NetworkUnavailableDialog(onRetry: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        title = { Text("No Internet Connection") },
        text = { Text("Please check your network connection and try again.") },
        confirmButton = {
            TextButton(onClick = onRetry) { Text("Retry") }
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}
