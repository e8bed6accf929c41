/*
 * Provides the trailing icon of a password field. It reads a shared visibility flag and labels
 * itself for accessibility to match.
 */
package com.jalvolia.android.modules.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Trailing icon of the password field; its description follows the visibility state.
internal class PasswordVisibilityIcon
(
    val passwordVisibleState: MutableState<Boolean>
) {
    // Calling the instance draws the icon; the flag is read during composition, so the label
    // follows each toggle.
    @Composable
    operator fun invoke() {
        // Says "Hide password" while the text is shown and "Show password" while it is masked.
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = if (passwordVisibleState.value) "Hide password" else "Show password",
            tint = Color.White
        )
    }
}
