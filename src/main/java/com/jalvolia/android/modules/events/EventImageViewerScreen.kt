/*
 * Full-screen swipeable viewer for a list of image URLs that the caller has already resolved: a
 * pager holds one page per URL and opens at the given index, and the top bar shows the current
 * position and a back button that pops the back stack.
 */
package com.jalvolia.android.modules.events

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.ui.theme.templeAppColorScheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventImageViewerScreen(imageUrls: List<String>, initialIndex: Int, navController: NavController?) {
    // The context is needed to build each Coil image request.
    val context = LocalContext.current
    // One page per URL; the pager starts at initialIndex, which callers pass as the tapped image's
    // position in this same list.
    val pagerState = rememberPagerState(initialPage = initialIndex) { imageUrls.size }

    // The title reads pagerState.currentPage, so it changes while swiping: on the third of five
    // images it shows "3 / 5". The black container colour fills the bars that Fit scaling leaves
    // around each image.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("${pagerState.currentPage + 1} / ${imageUrls.size}") },
                navigationIcon = {
                    IconButton(onClick = { navController?.popBackStack() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        containerColor = Color.Black
    ) { paddingValues ->
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) { page ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(imageUrls[page])
                    .crossfade(true)
                    .build(),
                contentDescription = "Event image ${page + 1}",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
}
