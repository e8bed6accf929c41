/*
 * Pages through one gallery's images full screen, starting at a given index. The gallery is
 * fetched by slug and applied to three states by ApplyGalleryDetailResult, the same path
 * GalleryScreen uses, so this screen does not depend on data held by the grid. Once items exist, a
 * pager shows one image per page, and a translucent caption bar at the bottom shows the current
 * item's name and position.
 */
package com.jalvolia.android.modules.gallery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.models.GalleryDetail
import com.jalvolia.android.repository.GalleryRepository
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalleryViewerScreen(gallerySlug: String, startIndex: Int, navController: NavController?) {
    val galleryDetail = remember { mutableStateOf<GalleryDetail?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    val galleryRepository = remember { GalleryRepository(context) }

    // Keyed on the slug only, so a changed startIndex alone does not refetch.
    LaunchedEffect(gallerySlug) {
        galleryRepository.getGalleryDetail(gallerySlug)
            .collect(ApplyGalleryDetailResult(galleryDetail, isLoading, error))
    }

    // The title shows the gallery name once loaded, and "Gallery" before that or after a failed
    // load that left no data.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(galleryDetail.value?.name ?: "Gallery") },
                navigationIcon = {
                    IconButton(onClick = { navController?.popBackStack() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                actions = GalleryViewerScreenLambdas.topBarActions,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                    actionIconContentColor = Color.White
                )
            )
        },
        containerColor = Color.Black
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // A missing gallery and an empty one both become an empty list, so one isEmpty check
            // below covers both.
            val items = galleryDetail.value?.items.orEmpty()
            // Loading is checked first, so the message below appears only after the fetch has
            // finished.
            when {
                isLoading.value -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
                // The text is white here because the scaffold background is black.
                error.value != null || items.isEmpty() -> Text(
                    text = error.value ?: "No images in this gallery",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.White,
                    fontSize = 16.sp
                )
                else -> {
                    // The pager state is created only in this branch, once items are known, so it
                    // never exists with a zero page count; startIndex is the grid index of the
                    // tapped image.
                    val pagerState = rememberPagerState(initialPage = startIndex) { items.size }
                    // Each page builds its own request from its item's image path.
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize()
                    ) { page ->
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(Common.processImageUrl(items[page].image))
                                .crossfade(true)
                                .build(),
                            contentDescription = items[page].name,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // Declared after the pager, so the Box draws it on top; it is aligned to the
                    // bottom with a 60% opaque black background so white text stays readable over
                    // any image.
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.6f))
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // currentPage is pager state, so the caption name and counter change as
                        // the user swipes: on page index 0 of 4 items it shows the first item's
                        // name and "1 / 4".
                        Text(
                            text = items[pagerState.currentPage].name,
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = "${pagerState.currentPage + 1} / ${items.size}",
                            color = Color.LightGray,
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}
