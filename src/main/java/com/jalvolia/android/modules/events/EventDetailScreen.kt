/*
 * Shows one event's details, looked up by its slug. A repository flow is collected in a launched
 * effect, and each result goes to ApplyEventDetailResult together with three state holders for
 * loading, the loaded event and an error message. The screen body reads those holders and picks a
 * spinner, an error text or a scrolling column. The column stacks an optional main image, the text
 * block, an optional schedule list and an optional horizontal strip of thumbnails. Tapping a
 * thumbnail navigates to the image viewer route with every image URL and the tapped index, so the
 * viewer needs no second fetch.
 */
package com.jalvolia.android.modules.events

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.jalvolia.android.data.EventDetail
import com.jalvolia.android.repository.EventRepository
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common
import com.jalvolia.android.utils.DateHelper
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventDetailScreen(eventSlug: String, navController: NavController?) {
    // The three holders start as loading, no event and no error, so the first frame shows the
    // spinner until the flow delivers something.
    val isLoading = remember { mutableStateOf(true) }
    val eventDetail = remember { mutableStateOf<EventDetail?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    // remember keeps one repository for as long as this screen stays in the composition, instead
    // of building a new one on every recomposition.
    val eventRepository = remember { EventRepository(context) }

    // Keyed on the slug: if the screen is recomposed with another slug, the running collection is
    // cancelled and a new fetch starts, while recompositions with the same slug leave it running.
    LaunchedEffect(eventSlug) {
        eventRepository.getEventDetail(eventSlug)
            .collect(ApplyEventDetailResult(isLoading, eventDetail, error))
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Event Details") },
                // Invoked, not passed: the class gets no erased invoke bridge (AbstractMethodError at run time)
                navigationIcon = { EventDetailBackButton(navController)() },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White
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
            // Copied into a local val so that, once the branch below rules out null, the else
            // branch can use it as a non-null EventDetail; a MutableState's value can't be
            // smart-cast.
            val event = eventDetail.value
            // Branch order matters: loading wins over everything, so an error is shown only once
            // loading has ended.
            when {
                isLoading.value -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
                // Also catches a finished load that produced neither an event nor an error.
                error.value != null || event == null -> Text(
                    text = error.value ?: "Event not found",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Red,
                    fontSize = 16.sp
                )
                else -> {
                    // The image viewer route carries the URL-encoded image URLs, comma-separated
                    val imageUrls = event.images.map { Common.processImageUrl(it.image) }
                    // URLEncoder turns any comma in a URL into %2C and each slash into %2F, so the
                    // joined string stays one route segment and splitting it on commas gives back
                    // the list. Example: two URLs become "enc1,enc2", and tapping the second
                    // thumbnail routes to event_image_viewer/enc1,enc2/1.
                    val encodedUrls = imageUrls.joinToString(",") {
                        URLEncoder.encode(it, StandardCharsets.UTF_8.toString())
                    }
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // The main image item is added only when the event has one, so the text
                        // block below is either the first or the second item.
                        if (event.image != null) {
                            // Inside item, this is the LazyItemScope, which is handed to the item
                            // object's invoke.
                            item { EventDetailImageItem(context, event)(this) }
                        }
                        item {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                Text(
                                    text = event.title,
                                    color = Color.Black,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // eventDates collapses the range to one date when both ends format
                                // to the same day.
                                Text(
                                    text = eventDates(event.start_date, event.end_date),
                                    color = templeAppColorScheme.primary,
                                    fontSize = 14.sp
                                )
                                event.venue?.let { venue ->
                                    Text(text = venue, color = Color.DarkGray, fontSize = 14.sp)
                                }
                                Text(
                                    text = event.details,
                                    color = Color.DarkGray,
                                    fontSize = 16.sp,
                                    modifier = Modifier.padding(top = 8.dp)
                                )
                            }
                        }
                        // The schedule header and its cards are emitted only when there is at
                        // least one schedule, so an event without schedules shows no empty
                        // heading.
                        if (event.schedules.isNotEmpty()) {
                            item { SectionTitle("Schedule") }
                            // Each schedule becomes its own lazy item, so long schedules are
                            // composed only as they scroll into view.
                            items(event.schedules) { schedule ->
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 4.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5))
                                ) {
                                    Column(modifier = Modifier.padding(12.dp)) {
                                        Text(
                                            text = schedule.title,
                                            color = Color.Black,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                        // A time range is formed only when both start and end
                                        // times are present; if either is missing, time stays
                                        // null.
                                        val time = schedule.start_time?.let { start ->
                                            schedule.end_time?.let { DateHelper.formatTimeRange(start, it) }
                                        }
                                        // listOfNotNull drops missing parts before joining, so a
                                        // schedule with a date and a venue but no end time shows
                                        // "date  •  venue" with no dangling separator.
                                        Text(
                                            text = listOfNotNull(
                                                DateHelper.parseAndFormatDate(schedule.schedule_date, "dd MMM yyyy"),
                                                time,
                                                schedule.venue
                                            ).joinToString("  •  "),
                                            color = Color.DarkGray,
                                            fontSize = 14.sp
                                        )
                                        schedule.description?.let { description ->
                                            Text(text = description, color = Color.Gray, fontSize = 14.sp)
                                        }
                                    }
                                }
                            }
                        }
                        // Images get a header plus one item that holds the whole horizontal row.
                        if (event.images.isNotEmpty()) {
                            item { SectionTitle("Images") }
                            item {
                                LazyRow(
                                    modifier = Modifier.padding(bottom = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    contentPadding = PaddingValues(horizontal = 16.dp)
                                ) {
                                    // imageUrls was mapped from event.images in the same order, so
                                    // index selects the processed URL for this image and is also
                                    // the position the viewer opens at.
                                    itemsIndexed(event.images) { index, image ->
                                        AsyncImage(
                                            model = ImageRequest.Builder(context)
                                                .data(imageUrls[index])
                                                .crossfade(true)
                                                .build(),
                                            contentDescription = image.title ?: "Event image ${index + 1}",
                                            modifier = Modifier
                                                .size(120.dp)
                                                .clip(RoundedCornerShape(8.dp))
                                                .background(Color(0xFFF5F5F5))
                                                .clickable {
                                                    // With a null navController the tap does nothing.
                                                    navController?.navigate("event_image_viewer/$encodedUrls/$index")
                                                },
                                            contentScale = ContentScale.Crop
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared heading for the Schedule and Images sections, padded to line up with the 16 dp side
 * margins of the content around it.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp),
        color = Color.Black,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
