/*
 * Draws a back arrow icon button whose click pops the navigation back stack; with a null
 * controller the click does nothing.
 */
package com.jalvolia.android.modules.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

// Top bar navigation icon that pops the back stack.
internal class ServiceDetailBackButton(private val navController: NavController?) :
    @Composable () -> Unit {
    /**
     * remember keyed on navController keeps one click function across recompositions and builds a
     * new one only when the controller changes.
     */
    @Composable
    override fun invoke() {
        IconButton(
            onClick = remember(navController, {
                fun() {
                    navController?.popBackStack()
                }
            }),
            content = {
                Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back")
            }
        )
    }
}
