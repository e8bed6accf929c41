/*
 * Lists events in up to three titled sections and opens an event's detail screen when its card is
 * tapped. A launched effect collects the repository's events flow and writes each result into
 * three local states. The body turns the loaded data into non-empty sections and chooses between a
 * spinner, an error, an empty message and the list. eventDates is shared with the event detail
 * screen to print a start-end range.
 */
package com.jalvolia.android.modules.events

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Event
import com.jalvolia.android.data.EventsData
import com.jalvolia.android.repository.EventRepository
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.DateHelper
import com.jalvolia.android.utils.ImageUrlUtils

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventsScreen(navController: NavController?) {
    // Delegated states: reading them in composition subscribes the body, and writes from the
    // collector trigger recomposition.
    var events by remember { mutableStateOf<EventsData?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    val eventRepository = remember { EventRepository(context) }

    // Unit as key starts the collection once when the screen enters composition and never restarts
    // it on recomposition.
    LaunchedEffect(Unit) {
        // Only Success replaces events; the failure branches set error and leave events as it was.
        eventRepository.getEvents().collect { result ->
            when (result) {
                is NetworkResult.Success -> events = result.data.data
                is NetworkResult.Error -> error = result.errorResponse?.message ?: "Unable to load events"
                is NetworkResult.Exception -> {
                    Log.e("EventsScreen", "Exception loading events", result.e)
                    error = "Network error occurred"
                }
            }
            // Runs after every emission whatever its kind, so the spinner goes away with the first
            // result of any kind.
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Events") },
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
            // Pairs each heading with its list and drops empty lists, so a category with no events
            // gets no heading, and null events (nothing loaded) becomes an empty list. Example: no
            // current events but two upcoming and one featured gives two sections.
            val sections = events?.let {
                listOf(
                    "Current Events" to it.currentEvents,
                    "Upcoming Events" to it.upcomingEvents,
                    "Featured Events" to it.featuredEvents
                ).filter { (_, list) -> list.isNotEmpty() }
            }.orEmpty()
            // Checked in order: loading first, then error, then an empty result, so "No events
            // available" appears only after a load that ended without an error.
            when {
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
                // The !! is needed because a delegated local variable can't be smart-cast; this
                // branch has already checked that error is non-null.
                error != null -> Text(
                    text = error!!,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Red,
                    fontSize = 16.sp
                )
                sections.isEmpty() -> Text(
                    text = "No events available",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Gray,
                    fontSize = 16.sp
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each section adds a heading item followed by one item per event, all in one
                    // flat list, so the 12 dp spacing also separates headings from cards.
                    sections.forEach { (title, list) ->
                        item {
                            Text(
                                text = title,
                                color = Color.Black,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The card only reports the tap; navigation stays here, and a null
                        // navController makes the tap a no-op.
                        items(list) { event ->
                            EventCard(event = event, onClick = { navController?.navigate("event_detail/${event.slug}") })
                        }
                    }
                }
            }
        }
    }
}

/**
 * Card for one event: an optional cover image, then title, date range and optional venue, with the
 * whole card as the click target.
 */
@Composable
private fun EventCard(event: Event, onClick: () -> Unit) {
    val context = LocalContext.current
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5))
    ) {
        // Cards without an image start directly with the text column. When present, the image
        // fills the card width at 16:9 and is cropped to fit, so a 320 dp wide card shows a 180 dp
        // tall image.
        event.image?.let { image ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(ImageUrlUtils.getFullImageUrl(image))
                    .crossfade(true)
                    .build(),
                contentDescription = event.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f),
                contentScale = ContentScale.Crop
            )
        }
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = event.title,
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = eventDates(event.start_date, event.end_date),
                color = Color.DarkGray,
                fontSize = 14.sp
            )
            event.venue?.let { venue ->
                Text(text = venue, color = Color.Gray, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Formats both dates with the same pattern and compares the formatted strings, so an event whose
 * start and end fall on the same day shows a single date; otherwise it returns "start - end".
 */
internal fun eventDates(startDate: String, endDate: String): String {
    val start = DateHelper.parseAndFormatDate(startDate, "dd MMM yyyy")
    val end = DateHelper.parseAndFormatDate(endDate, "dd MMM yyyy")
    return if (start == end) start else "$start - $end"
}
