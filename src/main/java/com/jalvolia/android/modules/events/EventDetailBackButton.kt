/*
 * Used as composable content: a click pops one destination from the NavController's back stack,
 * and with a null controller the click does nothing.
 */
package com.jalvolia.android.modules.events

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

// Back navigation button shown in the event detail top bar.
internal class EventDetailBackButton(
    private val navController: NavController?
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(
            onClick = { navController?.popBackStack() }
        ) {
            // The explicit onSurface tint and fixed 24 dp size override any icon colour or size
            // the surrounding top bar would supply.
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "Back",
                tint = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
