/*
 * Shows live streams under three tabs, Live, Upcoming and Past, below a top bar with a back
 * button. On first composition it asks the view model to fetch all streams. It then reads the view
 * model's loading flag, error text and three stream lists as Compose state, so any new value
 * recomposes the screen. The chosen tab is local remembered state. Each recomposition merges the
 * three lists and keeps the streams that the view model's isLive, isUpcoming or isPast check
 * places in that tab. The body shows a spinner, an error, an empty-tab message or a card list, in
 * that priority, and tapping a card hands its stream to the caller.
 */
package com.jalvolia.android.modules.livestream

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.models.LiveStream
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveStreamListScreen(
    viewModel: LiveStreamViewModel,
    onStreamClick: (LiveStream) -> Unit,
    onBackClick: () -> Unit
) {
    // collectAsState subscribes to each view model flow while the screen is composed; a new value
    // from any of them triggers recomposition, which reruns the tab filter below.
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val liveStreams by viewModel.liveStreams.collectAsState()
    val upcomingStreams by viewModel.upcomingStreams.collectAsState()
    val pastStreams by viewModel.pastStreams.collectAsState()
    // Starts on Live; remember keeps the choice across recompositions but not after the screen
    // leaves composition.
    var selectedTab by remember { mutableStateOf(LiveStreamTab.LIVE) }

    // Keyed on Unit, so the fetch runs when the screen enters composition and not again on
    // recompositions such as tab switches.
    LaunchedEffect(Unit) {
        viewModel.fetchAllLiveStreams()
    }

    // Each tab shows the streams the view model's rules place in it, as the detail screen does
    val streams = (liveStreams + upcomingStreams + pastStreams).filter { stream ->
        when (selectedTab) {
            // Tab membership comes from the view model's checks, not from which source list a
            // stream arrived in, so the list and detail screens agree on a stream's state.
            LiveStreamTab.LIVE -> viewModel.isLive(stream)
            LiveStreamTab.UPCOMING -> viewModel.isUpcoming(stream)
            LiveStreamTab.PAST -> viewModel.isPast(stream)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Live Streams") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        },
        containerColor = Color.White
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // selectedTabIndex uses the enum ordinal while the tabs are drawn from entries, so
            // both follow enum declaration order and the indicator lands under the chosen tab.
            TabRow(
                selectedTabIndex = selectedTab.ordinal,
                containerColor = Color.White,
                contentColor = templeAppColorScheme.primary
            ) {
                LiveStreamTab.entries.forEach { tab ->
                    Tab(
                        selected = selectedTab == tab,
                        onClick = { selectedTab = tab },
                        text = {
                            Text(
                                when (tab) {
                                    LiveStreamTab.LIVE -> "Live"
                                    LiveStreamTab.UPCOMING -> "Upcoming"
                                    LiveStreamTab.PAST -> "Past"
                                }
                            )
                        }
                    )
                }
            }

            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                when {
                    // Order sets precedence: loading hides everything else, an error hides the
                    // list even when streams are present, and the empty message shows only when
                    // neither applies.
                    isLoading -> {
                        CircularProgressIndicator(color = templeAppColorScheme.primary)
                    }
                    error != null -> {
                        // error is a delegated state property, so the compiler cannot smart-cast
                        // it after the null check above; the elvis fallback keeps the type a
                        // non-null String.
                        Text(
                            text = error ?: "An error occurred",
                            modifier = Modifier.padding(16.dp),
                            color = Color.Red
                        )
                    }
                    streams.isEmpty() -> {
                        Text(
                            text = when (selectedTab) {
                                LiveStreamTab.LIVE -> "No live streams right now"
                                LiveStreamTab.UPCOMING -> "No upcoming streams"
                                LiveStreamTab.PAST -> "No past streams"
                            },
                            modifier = Modifier.padding(16.dp),
                            color = Color.Gray,
                            fontSize = 16.sp
                        )
                    }
                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Items are keyed by stream id, so ids must be unique within the
                            // filtered list. formatStreamDate runs for each item as it is
                            // composed, and an empty result hides the card's date line.
                            items(streams, key = { it.id }) { stream ->
                                LiveStreamCard(
                                    stream = stream,
                                    date = viewModel.formatStreamDate(stream.startsAt),
                                    onClick = { onStreamClick(stream) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Clickable card with a cropped 112 by 64 dp thumbnail beside the bold title, which is limited to
 * two lines and ellipsized, and the date below it.
 */
@Composable
fun LiveStreamCard(stream: LiveStream, date: String, onClick: () -> Unit) {
    val context = LocalContext.current

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null thumbnail gives Coil null data, so no image loads and the light gray
            // background shows; a non-null path first goes through Common.processImageUrl. The
            // clip comes before background, so both the gray fill and the image get the rounded 8
            // dp corners.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(stream.thumbnail?.let { Common.processImageUrl(it) })
                    .crossfade(true)
                    .build(),
                contentDescription = stream.title,
                modifier = Modifier
                    .size(width = 112.dp, height = 64.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.LightGray),
                contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.width(12.dp))

            Column {
                Text(
                    text = stream.title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // An empty date skips both the spacer and the text, so a card without a date has
                // no gap under its title.
                if (date.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(text = date, color = Color.Gray, fontSize = 14.sp)
                }
            }
        }
    }
}
