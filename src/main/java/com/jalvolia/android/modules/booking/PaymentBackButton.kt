/*
 * Wraps the payment screen's back action in an icon button. invoke is the composable entry point,
 * and the click only forwards to onBackPressed.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class PaymentBackButton(private val onBackPressed: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The click handler is remembered and only rebuilt when the callback changes.
        val onClick = remember(onBackPressed) {
            { onBackPressed() }
        }
        // The Back content description lets accessibility services announce the button.
        IconButton(onClick = onClick) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back"
            )
        }
    }
}
