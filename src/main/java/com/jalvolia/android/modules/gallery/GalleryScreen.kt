/*
 * Shows one gallery, loaded by slug, as a three-column grid of square thumbnails under a
 * full-width header with its name and optional description. The fetch result is applied to three
 * remembered states by ApplyGalleryDetailResult, and the body chooses a spinner, an error or the
 * grid from them. Tapping a thumbnail navigates to the gallery viewer with the slug and the
 * thumbnail's index; the viewer loads the gallery again and pages through the same item list.
 */
package com.jalvolia.android.modules.gallery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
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
fun GalleryScreen(gallerySlug: String, navController: NavController?) {
    // The state is created here and written by the collector, so the composable owns it and the
    // applier only mutates it.
    val galleryDetail = remember { mutableStateOf<GalleryDetail?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    // remember keeps one repository across recompositions of this screen.
    val galleryRepository = remember { GalleryRepository(context) }

    // A new slug cancels the running collection and starts a fetch for the new gallery.
    LaunchedEffect(gallerySlug) {
        galleryRepository.getGalleryDetail(gallerySlug)
            .collect(ApplyGalleryDetailResult(galleryDetail, isLoading, error))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gallery") },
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
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(paddingValues)
        ) {
            // Local copy so the else branch can use gallery as non-null after the check below.
            val gallery = galleryDetail.value
            when {
                // Loading is checked first, so an older error or gallery stays hidden behind the
                // spinner while loading is true.
                isLoading.value -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
                // Also covers a load that ended with no gallery and no error; the error text takes
                // precedence over "Gallery not found".
                error.value != null || gallery == null -> Text(
                    text = error.value ?: "Gallery not found",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Red,
                    fontSize = 16.sp
                )
                else -> LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    contentPadding = PaddingValues(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // maxLineSpan makes the header take the whole row, so with 3 columns it spans
                    // all three and the first image starts on the next row.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                            Text(
                                text = gallery.name,
                                color = Color.Black,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The description line is left out when the gallery has none.
                            gallery.description?.let { description ->
                                Text(text = description, color = Color.DarkGray, fontSize = 14.sp)
                            }
                        }
                    }
                    // Keys must be unique within the gallery, since lazy grids reject duplicate
                    // keys; with ids as keys, each cell's state follows its item if the list
                    // changes. The index is the item's position in gallery.items and is what the
                    // viewer opens at, so the viewer shows the tapped image only if it gets the
                    // items back in the same order.
                    itemsIndexed(gallery.items, key = { _, item -> item.id }) { index, item ->
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(Common.processImageUrl(item.image))
                                .crossfade(true)
                                .build(),
                            contentDescription = item.name,
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color(0xFFF5F5F5))
                                .clickable { navController?.navigate("gallery_viewer/$gallerySlug/$index") },
                            contentScale = ContentScale.Crop
                        )
                    }
                }
            }
        }
    }
}
