/*
 * Builds the home tab from sections supplied by the server. On first composition it collects
 * HomeRepository's home data flow and turns each successful payload into sections with
 * createHomeSections. Sections, a loading flag and an error text are kept as remembered local
 * state. The body shows a spinner, then an error, then a vertically scrolling column that renders
 * each section in order by its type: one banner, a horizontal card carousel, a three-column tile
 * grid or a two-column gallery. The carousel, grid and gallery share one click handler that picks
 * a route from the item's type.
 */
package com.jalvolia.android.modules.main

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.models.HomeItem
import com.jalvolia.android.models.HomeItemType
import com.jalvolia.android.models.HomeSection
import com.jalvolia.android.models.HomeSectionType
import com.jalvolia.android.repository.HomeRepository
import com.jalvolia.android.ui.components.AsyncImageWithLoader
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.CurrencyHelper

@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    navController: NavController?,
) {
    // sections starts empty and isLoading true, so only the spinner appears until the flow first
    // emits.
    var sections by remember { mutableStateOf<List<HomeSection>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    val homeRepository = remember { HomeRepository(context) }

    LaunchedEffect(Unit) {
        // collect handles emissions one at a time, in order, and each Success replaces the whole
        // section list rather than merging into it.
        homeRepository.getHomeScreenData().collect { result ->
            when (result) {
                is NetworkResult.Success -> {
                    // The repository builds the sections from the raw response, so it decides the
                    // order and types rendered below.
                    sections = homeRepository.createHomeSections(result.data)
                    isLoading = false
                }
                is NetworkResult.Error -> {
                    isLoading = false
                    // When the error body or its message is missing, the text becomes "An error
                    // occurred: Unknown error".
                    error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
                    Log.e("HomeScreen", "Error loading home screen: $error")
                }
                is NetworkResult.Exception -> {
                    isLoading = false
                    error = "Network exception: ${result.e.message ?: "Unknown error"}"
                    // The throwable is passed to Log.e, so its stack trace is logged along with
                    // the message.
                    Log.e("HomeScreen", "Exception loading home screen", result.e)
                }
            }
        }
    }

    // Each item leads where its kind implies
    val onItemClick: (HomeItem) -> Unit = { item ->
        when (item.type) {
            // Service and donation items share the service_detail route. With a null navController
            // every branch does nothing, since navigate is called through a safe call.
            HomeItemType.SERVICE, HomeItemType.DONATION -> navController?.navigate("service_detail/${item.slug}")
            HomeItemType.CATEGORY -> navController?.navigate("category_services/${item.slug}")
            // Item types not listed fall to else, and the tap is ignored.
            HomeItemType.GALLERY -> navController?.navigate("gallery/${item.slug}")
            else -> Unit
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
    ) {
        // Loading takes precedence, then the error, then the content; an empty section list leaves
        // only the bottom spacer.
        when {
            isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
            }
            error != null -> {
                // A delegated state property cannot be smart-cast, so error!! restates the
                // non-null check made by this branch.
                Text(
                    text = error!!,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            }
            else -> {
                // All sections sit in one verticalScroll column rather than a lazy list, so every
                // section and item is composed at once.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                ) {
                    sections.forEach { section ->
                        when (section.type) {
                            // A main banner shows only its first item and renders nothing when it
                            // has no items. HomeBanner gets no click handler, so the banner does
                            // not respond to taps.
                            HomeSectionType.MAIN_BANNER -> section.items.firstOrNull()?.let { HomeBanner(it) }
                            HomeSectionType.FEATURED_CAROUSEL -> FeaturedServices(section, onItemClick)
                            HomeSectionType.CATEGORY_GRID -> CategoryGrid(section, onItemClick)
                            HomeSectionType.MASONRY_GALLERY -> GalleryTiles(section, onItemClick)
                        }
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

@Composable
private fun HomeBanner(item: HomeItem) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp),
        contentAlignment = Alignment.BottomStart
    ) {
        AsyncImageWithLoader(
            imageUrl = item.imageUrl,
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Text(
            text = item.title,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.4f))
                .padding(16.dp),
            color = Color.White,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp),
        color = Color.Black,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

@Composable
private fun FeaturedServices(section: HomeSection, onItemClick: (HomeItem) -> Unit) {
    SectionTitle(section.title)
    // Cards are a fixed 200 dp wide in a horizontally scrolling row, so any number of items fits.
    // The padding comes after the scroll modifier, so it scrolls with the cards.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        section.items.forEach { item ->
            Card(
                onClick = { onItemClick(item) },
                modifier = Modifier.width(200.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                AsyncImageWithLoader(
                    imageUrl = item.imageUrl,
                    contentDescription = item.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    contentScale = ContentScale.Crop
                )
                Text(
                    text = item.title,
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 8.dp),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null, zero or negative price shows a single space, which keeps the line and so
                // the card height. For example, 0 shows blank, while a positive price is formatted
                // by CurrencyHelper.formatIndianCurrencyWithSymbol.
                Text(
                    text = item.price?.takeIf { it > 0 }?.let { CurrencyHelper.formatIndianCurrencyWithSymbol(it) } ?: " ",
                    modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
                    color = templeAppColorScheme.primary,
                    fontSize = 14.sp
                )
            }
        }
    }
}

@Composable
private fun CategoryGrid(section: HomeSection, onItemClick: (HomeItem) -> Unit) {
    SectionTitle(section.title)
    // chunked(3) splits items into rows of at most three; for example, 7 items give rows of 3, 3
    // and 1.
    section.items.chunked(3).forEach { rowItems ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each tile has weight 1, so the slots share the row width equally. The clip comes
            // before background and clickable, so the fill and the touch feedback follow the
            // rounded corners.
            rowItems.forEach { item ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFFFF3E0))
                        .clickable { onItemClick(item) }
                        .padding(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    AsyncImageWithLoader(
                        imageUrl = item.imageUrl,
                        contentDescription = item.title,
                        modifier = Modifier.size(56.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = item.title,
                        color = Color.Black,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )
                }
            }
            // Fills a short last row with weighted spacers, so its tiles keep a third of the
            // width. For example, a row with 1 item gets 2 spacers.
            repeat(3 - rowItems.size) { Spacer(modifier = Modifier.weight(1f)) }
        }
    }
}

@Composable
private fun GalleryTiles(section: HomeSection, onItemClick: (HomeItem) -> Unit) {
    SectionTitle(section.title)
    // Two columns with alternating tile heights
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Column 0 takes the even-indexed items and column 1 the odd ones, so items alternate left
        // and right in list order.
        listOf(0, 1).forEach { column ->
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The index counts within the column, and adding the column number staggers the
                // columns. With four items, the left column gets items 0 and 2 at ratios 0.8 and
                // 1.2, and the right column gets items 1 and 3 at 1.2 and 0.8, so side-by-side
                // tiles differ in height.
                section.items.filterIndexed { index, _ -> index % 2 == column }.forEachIndexed { index, item ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(if ((index + column) % 2 == 0) 0.8f else 1.2f)
                            .clip(RoundedCornerShape(12.dp))
                            .background(templeAppColorScheme.secondary)
                            .clickable { onItemClick(item) },
                        contentAlignment = Alignment.BottomStart
                    ) {
                        AsyncImageWithLoader(
                            imageUrl = item.imageUrl,
                            contentDescription = item.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                        // The title overlays the bottom of the tile on a 40 percent black strip,
                        // as in the banner.
                        Text(
                            text = item.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.Black.copy(alpha = 0.4f))
                                .padding(8.dp),
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
