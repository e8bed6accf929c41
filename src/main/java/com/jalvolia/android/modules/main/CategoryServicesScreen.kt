package com.jalvolia.android.modules.main

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

// Route category_services/{categorySlug}: the category's services under a top bar
@Composable
fun CategoryServicesScreen(
    categorySlug: String,
    rootNavController: NavHostController,
) {
    // This is the shared services listing, narrowed to categorySlug and given its own top bar.
    SharedServicesScreen(
        navController = rootNavController,
        categorySlug = categorySlug,
        showTopBar = true,
    )
}
