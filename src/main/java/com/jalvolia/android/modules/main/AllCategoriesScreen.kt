/*
 * Loads the category list once through CategoryRepository and shows it as a two-column grid of
 * image cards. A spinner shows while loading and a message on failure. Loading flag, error text
 * and categories live in remembered local state, written by a flow collector launched on first
 * composition. The grid content is a composable lambda, so it can sit inside a Scaffold with a
 * back arrow when a root controller is given, or be drawn directly with the caller's modifier.
 * Tapping a card navigates to that category's services route.
 */
package com.jalvolia.android.modules.main

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.R
import com.jalvolia.android.models.Category
import com.jalvolia.android.modules.navigation.NavigationState
import com.jalvolia.android.repository.CategoryRepository
import com.jalvolia.android.ui.components.AsyncImageWithLoader
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.ImageUrlUtils
import kotlinx.coroutines.flow.collectLatest

// Serves the "Categories" tab (modifier, navController, navigationState) and the all_categories route (rootNavController)
@Composable
fun AllCategoriesScreen(
    modifier: Modifier = Modifier,
    navController: NavController? = null,
    navigationState: NavigationState? = null,
    rootNavController: NavController? = null,
) {
    // isLoading starts true, so only the spinner shows until the first emission; every result
    // branch sets it to false.
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    val categoryRepository = remember { CategoryRepository(context) }
    // Navigation prefers the root controller. With neither controller set, card taps do nothing,
    // because navigate is called through a safe call.
    val appNavController = rootNavController ?: navController

    LaunchedEffect(Unit) {
        // collectLatest cancels handling of an older emission when a newer one arrives. Each
        // branch only assigns state, so each emission overwrites the values left by the previous
        // one.
        categoryRepository.getCategories().collectLatest { result ->
            when (result) {
                is NetworkResult.Success -> {
                    // result.data is the response wrapper, and its own data field holds the
                    // category list.
                    categories = result.data.data
                    isLoading = false
                }
                is NetworkResult.Error -> {
                    isLoading = false
                    // When the error body or its message is missing, the text reads "An error
                    // occurred: Unknown error".
                    error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
                    Log.e("AllCategoriesScreen", "Error loading categories: $error")
                }
                is NetworkResult.Exception -> {
                    isLoading = false
                    // The exception's message, or "Unknown error", is shown, and the throwable is
                    // logged with its stack trace.
                    error = "Network exception: ${result.e.message ?: "Unknown error"}"
                    Log.e("AllCategoriesScreen", "Exception loading categories", result.e)
                }
            }
        }
    }

    // The modifier comes from outside, so the Scaffold branch can add its inner padding while the
    // other branch passes the caller's modifier unchanged.
    val content: @Composable (Modifier) -> Unit = { contentModifier ->
        Box(
            modifier = contentModifier
                .fillMaxSize()
                .background(Color.White)
        ) {
            // The spinner wins while loading, then the error text. Otherwise the grid shows, and
            // it is simply blank when the list is empty.
            when {
                isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = templeAppColorScheme.primary
                    )
                }
                error != null -> {
                    // error!! is needed because a delegated state property cannot be smart-cast;
                    // this branch runs only when it is non-null.
                    Text(
                        text = error!!,
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }
                else -> {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Cards are keyed by slug, so slugs must be unique in the list. The same
                        // slug forms the category_services route.
                        items(items = categories, key = { category -> category.slug }) { category ->
                            CategoryCard(category) {
                                appNavController?.navigate("category_services/${category.slug}")
                            }
                        }
                    }
                }
            }
        }
    }

    // A root controller gets its own top bar, whose back arrow pops the root back stack; without
    // one, the content is drawn with no bar.
    if (rootNavController != null) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("All Categories") },
                    navigationIcon = {
                        IconButton(onClick = { rootNavController.popBackStack() }) {
                            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = templeAppColorScheme.primary,
                        navigationIconContentColor = Color.White,
                        titleContentColor = Color.White
                    )
                )
            }
        ) { paddingValues ->
            content(modifier.padding(paddingValues))
        }
    } else {
        content(modifier)
    }
}

/**
 * Card with a cropped image at a 1.4 width-to-height ratio and the category name, bold and
 * centered, below it.
 */
@Composable
private fun CategoryCard(category: Category, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The logo is preferred and the banner image is the fallback. When both are null, the
        // bundled placeholder drawable shows. A non-null path becomes a full URL through
        // ImageUrlUtils.
        val imagePath = category.logo ?: category.bannerImage
        // Shared by both image branches, so the placeholder and the loaded image get the same size
        // and rounded corners.
        val imageModifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.4f)
            .clip(RoundedCornerShape(12.dp))
        if (imagePath != null) {
            AsyncImageWithLoader(
                imageUrl = ImageUrlUtils.getFullImageUrl(imagePath),
                contentDescription = category.name,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.dg_placeholder),
                contentDescription = category.name,
                modifier = imageModifier,
                contentScale = ContentScale.Crop
            )
        }
        Text(
            text = category.name,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            color = Color.Black,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
