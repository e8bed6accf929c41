package com.jalvolia.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Temple orange (R.color.app_primary), deep blue of the nav bar and footer
val templeAppColorScheme = lightColorScheme(
    primary = Color(0xFFF99832),
    onPrimary = Color.White,
    secondary = Color(0xFF190659),
    onSecondary = Color.White,
    // Loading indicator over the dark registration background
    tertiary = Color.White
)

/**
 * Always the light scheme, whatever the system setting. Typography and shapes stay at Material's
 * defaults.
 */
@Composable
fun DGSAASAppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = templeAppColorScheme,
        content = content
    )
}
