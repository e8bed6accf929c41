/*
 * Supplies the back arrow for the order detail top bar as a composable function object. Its click
 * pops the back stack and does nothing with a null controller.
 */
package com.jalvolia.android.modules.orders

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

class OrderDetailBackButton(
    private val navController: NavController?
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val onBack = remember(navController) {
            {
                navController?.popBackStack()
                // Returning Unit makes the remembered lambda a () -> Unit, as onClick expects,
                // instead of a lambda returning popBackStack's nullable Boolean.
                Unit
            }
        }

        IconButton(
            onClick = onBack,
            content = {
                Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
            }
        )
    }
}
