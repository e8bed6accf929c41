/*
 * Fetches one service by its slug, shows its banner images, price, description, dates, duration,
 * timings and booking controls, and starts a booking flow from it. ServiceDetailScreen owns the
 * state holders for the detail, loading flag, error text and booking count. It passes them to
 * loadServiceDetails, which fills them from the network callback. ServiceDetailContent only reads
 * those values and reports taps back through lambdas. A book or donate tap, or a successful load
 * with directBooking set, ends in handleBookNow, which builds the booking data and hands it to a
 * NavigationState before calling onBookingStarted.
 */
package com.jalvolia.android.modules.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.R
import com.jalvolia.android.data.ServiceDetail
import com.jalvolia.android.data.ServiceDetailResponse
import com.jalvolia.android.modules.navigation.NavigationState
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.Common
import com.jalvolia.android.utils.CurrencyHelper
import com.jalvolia.android.utils.DateHelper
import com.ireward.htmlcompose.HtmlText
import java.time.LocalDate
import java.util.Locale
import kotlin.ranges.coerceAtLeast

/**
 * Screen entry point that shows the same content in one of two shells: bare inside a bottom sheet,
 * or under a Scaffold with a top bar and back button when isBottomSheet is false. It loads data
 * once per slug, and again when the user taps Retry. The booking count starts at 1 on each new
 * composition of the screen. With directBooking true, a successful load goes straight into the
 * booking flow without any tap.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServiceDetailScreen(
    serviceSlug: String,
    navController: NavController?=null,
    isBottomSheet: Boolean = false,
    onBookingStarted: () -> Unit = {},
    navigationState: NavigationState? = null,
    directBooking: Boolean = false
) {
    // State for service details
    val serviceDetailState = remember { mutableStateOf<ServiceDetail?>(null) }
    // Each holder is a MutableState rather than a plain delegated var because loadServiceDetails
    // and the scaffold body receive the holders themselves and write to them from outside this
    // composable. Loading starts true, so the first frame shows the spinner rather than the "No
    // data available" text.
    val isLoadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // Booking count defaults to 1. Only the minus and plus buttons in ServiceDetailContent change
    // it, and they keep it between 1 and the service's maxCountPerBooking.
    val bookingCountState = remember { mutableStateOf(1) }
    // Read-only delegates that unwrap the holders for the bottom-sheet branch. Reading them here
    // makes this composable recompose whenever the network callback changes a value.
    val serviceDetail by serviceDetailState
    val isLoading by isLoadingState
    val error by errorState
    // A var delegate, so the onBookingCountChange lambda below can assign to it and the assignment
    // writes straight into bookingCountState.
    var bookingCount by bookingCountState

    // The context is needed only to build the NetworkLayer.
    val context = LocalContext.current
    // Remembered so the same NetworkLayer instance is reused across recompositions instead of
    // being created on every frame.
    val networkLayer = remember { NetworkLayer(context) }
    
    // Scroll state is kept at screen level and handed down, so the scroll position of the content
    // column survives recomposition of the child.
    val scrollState = rememberScrollState()
    
    // Local wrapper that binds all of this screen's state holders and callbacks. The first-load
    // effect and the Retry button therefore run exactly the same request.
    fun loadServiceDetails() {
        loadServiceDetails(networkLayer, serviceSlug, isLoadingState, errorState, directBooking, navigationState, navController, onBookingStarted, serviceDetailState, bookingCountState)
    }

    
    // Load service details when the screen is launched
    LaunchedEffect(serviceSlug) {
        // Keyed on serviceSlug, so recompositions with the same slug do not refetch. Passing a
        // different slug starts a new load into the same state holders.
        loadServiceDetails()
    }
    
    // In bottom-sheet mode the current values are passed down directly. A Book Now tap is ignored
    // while serviceDetail is still null, and otherwise uses the count at the moment of the tap.
    if (isBottomSheet) {
        // Render the content directly without a Scaffold
        ServiceDetailContent(
            serviceDetail = serviceDetail,
            isLoading = isLoading,
            error = error,
            bookingCount = bookingCount,
            scrollState = scrollState,
            onBookingCountChange = { bookingCount = it },
            onBookNowClick = { serviceDetail?.let { handleBookNow(it, bookingCount, navigationState, navController, onBookingStarted) } },
            onRetryClick = { loadServiceDetails() },
            isBottomSheet = true
        )
    } else {
        // Use a Scaffold with TopAppBar for full screen mode
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Service Details", color = Color.White) },
                    navigationIcon = { ServiceDetailBackButton(navController)() },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = templeAppColorScheme.primary,
                        navigationIconContentColor = Color.White,
                        titleContentColor = Color.White
                    )
                )
            },
            content = { paddingValues ->
                ServiceDetailScaffoldBody(scrollState, navigationState, navController, onBookingStarted, networkLayer, serviceSlug, directBooking, serviceDetailState, isLoadingState, errorState, bookingCountState)(paddingValues)
            }
        )
    }
}

// Loads the service into the screen's states; with directBooking it opens the booking flow at once
internal fun loadServiceDetails(
    networkLayer: NetworkLayer,
    serviceSlug: String,
    isLoadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    directBooking: Boolean,
    navigationState: NavigationState?,
    navController: NavController?,
    onBookingStarted: () -> Unit,
    serviceDetailState: MutableState<ServiceDetail?>,
    bookingCountState: MutableState<Int>,
) {
    // Delegated vars over the caller's holders. Every assignment below, including those made later
    // inside the network callback, is seen by the screen and triggers recomposition.
    var isLoading by isLoadingState
    var error by errorState
    var serviceDetail by serviceDetailState
    // Because this is a delegate, the read inside the callback fetches the count at the time the
    // response arrives, not the value at the time of the call.
    val bookingCount by bookingCountState
    // Loading is raised and the old error cleared before the request. ServiceDetailContent checks
    // isLoading first, so during a retry the spinner replaces both the error message and any
    // previously loaded detail.
    isLoading = true
    error = null
    
    networkLayer.get(
        endpoint = "/services/$serviceSlug",
        responseType = ServiceDetailResponse::class.java
    ) { result ->
        isLoading = false
        // Exactly one of the three results is handled. Success replaces the detail. Error and
        // Exception each set an error string and leave any earlier detail in place, but the
        // content shows the error branch ahead of the detail because error is checked before the
        // detail.
        when (result) {
            is NetworkResult.Success -> {
                // The response wraps the service in its own data field. If that field is null, the
                // screen later shows "No data available" instead of an error.
                serviceDetail = result.data.data
                
                // If directBooking is true, immediately open the booking flow
                if (directBooking && !isLoading && serviceDetail != null) {
                    // isLoading was cleared at the top of this callback, so in practice the
                    // condition above turns on directBooking and whether the response carried a
                    // service.
                    android.util.Log.d("ServiceDetailScreen", "Direct booking triggered for service: ${serviceDetail?.name}")
                    // The detail is read again through the delegate. The non-null check just above
                    // is what the `!!` relies on. The booking count used is whatever the state
                    // holds at this moment, which is normally the initial 1.
                    handleBookNow(serviceDetail!!, bookingCount, navigationState, navController, onBookingStarted)
                }
            }
            is NetworkResult.Error -> {
                // The server's message is used when errorResponse carries one; otherwise the text
                // falls back to "Unknown error". ServiceDetailContent shows this string in red
                // above a Retry button.
                error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
            }
            is NetworkResult.Exception -> {
                // Covers failures that produced an exception rather than a server reply. A null
                // exception message falls back the same way as above.
                error = "Network exception: ${result.e.message ?: "Unknown error"}"
            }
        }
    }
}

// Function to handle booking action
internal fun handleBookNow(
    serviceDetail: ServiceDetail,
    bookingCount: Int,
    navigationState: NavigationState?,
    navController: NavController?,
    onBookingStarted: () -> Unit
) {
    // Create booking data
    val bookingData = com.jalvolia.android.data.booking.BookingData(
        serviceId = serviceDetail.id,
        serviceSlug = serviceDetail.slug,
        serviceName = serviceDetail.name,
        isDonation = serviceDetail.isDonation,
        minPrice = serviceDetail.minPrice ?: 0,
        bookingCount = bookingCount,
        purchasable = serviceDetail.purchasable,
    )
    
    // Start the booking flow
    if (navigationState != null) {
        // Builds the booking payload from the loaded service and the chosen count, then starts the
        // flow. A null minPrice is sent as 0. onBookingStarted is called last in both branches, so
        // the parent is told a booking began whether or not a shared NavigationState was supplied.
        navigationState.startBookingFlow(bookingData)
    } else {
        // If navigationState is null, create a new one
        // This could lead to issues with state sharing between screens
        val tempNavigationState = NavigationState()
        // The NavigationState built here is a local created only for this call. Nothing in this
        // function passes it to the caller or stores it anywhere.
        tempNavigationState.startBookingFlow(bookingData)
        
        // Log this situation
        android.util.Log.d("ServiceDetailScreen", "Created temporary NavigationState for booking")
        // Print error if navigationState is unavailable
        android.util.Log.e("ServiceDetailScreen", "No navigationState available for booking, functionality limited")
    }
    
    // Notify parent component that booking has started
    onBookingStarted()
}

/**
 * Draws the whole service page from the values it is given and never changes state itself. It
 * picks exactly one of four views in a fixed order: spinner, then error with Retry, then "No data
 * available", then the full content. Because of that order, a load in progress or an error always
 * hides an earlier detail. All changes go back out through onBookingCountChange, onBookNowClick
 * and onRetryClick. isBottomSheet is accepted but not read in this body.
 */
@Composable
fun ServiceDetailContent(
    serviceDetail: ServiceDetail?,
    isLoading: Boolean,
    error: String?,
    bookingCount: Int,
    scrollState: ScrollState,
    onBookingCountChange: (Int) -> Unit,
    onBookNowClick: () -> Unit,
    onRetryClick: () -> Unit,
    isBottomSheet: Boolean,
    modifier: Modifier = Modifier
) {
    // A white full-size box behind every branch, so the loading and error views do not show
    // whatever lies beneath the sheet or scaffold.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = templeAppColorScheme.primary
            )
        } else if (error != null) {
            // The error view centres its message and Retry button on both axes. Retry goes back to
            // loadServiceDetails, which switches the view to the spinner first.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = error,
                    color = Color.Red,
                    fontSize = 16.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = onRetryClick,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = templeAppColorScheme.primary
                    )
                ) {
                    Text("Retry")
                }
            }
        } else if (serviceDetail == null) {
            // Reached when the screen is neither loading nor in error and still has no detail, for
            // example when a successful response carried a null data field.
            Text(
                text = "No data available",
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(16.dp),
                color = Color.Gray,
                fontSize = 16.sp
            )
        } else {
            // Content when data is loaded
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Banner image carousel or single image
                if (!serviceDetail.bannerImages.isNullOrEmpty()) {
                    // Create pager state for carousel
                    val pagerState = androidx.compose.foundation.pager.rememberPagerState(
                        pageCount = { serviceDetail.bannerImages.size }
                    )
                    
                    // Get screen width for responsive height
                    val configuration = androidx.compose.ui.platform.LocalConfiguration.current
                    // The banner height is set to the full screen width in dp, so each page is
                    // taller than it is wide. On a 360dp screen, the pager's 20dp side padding and
                    // the image's 8dp side padding leave a 304dp-wide area that is 360dp tall, and
                    // ContentScale.Crop fills it.
                    val screenWidth = configuration.screenWidthDp
                    
                    // Banner height equals the screen width
                    val bannerHeight = screenWidth.dp
                    
                    // Pager with the indicators below it
                    androidx.compose.foundation.layout.Column(
                        modifier = Modifier
                    ) {
                        // Horizontal pager to show images with swipe capability
                        androidx.compose.foundation.pager.HorizontalPager(
                            state = pagerState,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 20.dp,top= 30.dp, end = 20.dp),
                            pageSpacing = 10.dp // Spacing between pages
                        ) { page ->
                            // Get the image URL and process it
                            val bannerImage = serviceDetail.bannerImages[page]
                            // Each page passes its raw image path through Common.processImageUrl
                            // before Coil loads it. The content description falls back to the
                            // service name when the image has no title.
                            val processedUrl = Common.processImageUrl(bannerImage.image)
                            
                            // Display the image with Coil
                            AsyncImage(
                                model = ImageRequest.Builder(LocalContext.current)
                                    .data(processedUrl)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = bannerImage.title ?: serviceDetail.name,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(bannerHeight)
                                    .padding(horizontal = 8.dp)
                                    .clip(RoundedCornerShape(20.dp)), // Rounded corners
                                contentScale = ContentScale.Crop
                            )
                        }
                        
                        // Indicator dots at the bottom
                        if (serviceDetail.bannerImages.size > 1) { // Only show indicators if there's more than one image
                            // Dots are drawn only for two or more images. A single image gets a
                            // pager with no indicator row.
                            Row(
                                modifier = Modifier
                                    .align(alignment = Alignment.CenterHorizontally)
                                    .padding(16.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // One dot for each image. The selected dot is the one whose index
                                // equals pagerState.currentPage, which changes as the user swipes,
                                // so the highlighted dot follows the visible page.
                                repeat(serviceDetail.bannerImages.size) { index ->
                                    val isSelected = pagerState.currentPage == index
                                    // Each dot is an 8dp circle. The current page uses the full
                                    // secondary colour and the other pages use it at 20% alpha.
                                    Box(
                                        modifier = Modifier
                                            .size(8.dp)
                                            .clip(CircleShape)
                                            .background(
                                                if (isSelected) templeAppColorScheme.secondary // Full color when selected
                                                else templeAppColorScheme.secondary.copy(alpha = 0.2f) // Faded color when not selected
                                            )
                                    )
                                }
                            }
                        }
                    }
                } else if (serviceDetail.bannerImage != null) {
                    // Single banner image (fallback)
                    val context = LocalContext.current
                    // This branch runs only when bannerImages is null or empty and a single
                    // bannerImage string is present.
                    val configuration = LocalConfiguration.current
                    
                    // Banner height, updated from the screen width below
                    val bannerHeight = remember { mutableStateOf(300.dp) }
                    
                    // Process the image URL using Common utility
                    val processedImageUrl = Common.processImageUrl(serviceDetail.bannerImage)
                    
                    // Compute the banner height from the screen width
                    LaunchedEffect(processedImageUrl) {
                        // The height starts at 300dp and is replaced once the effect runs. The
                        // effect is keyed on the processed URL, so it recomputes only when the
                        // image changes, not on every recomposition or screen-width change.
                        val screenWidth = configuration.screenWidthDp.dp
                        // Use a height based on a standard aspect ratio
                        val calculatedHeight = screenWidth * 9 / 16 // 16:9 aspect ratio
                        // The height is 9/16 of the screen width but at least 200dp. A 360dp
                        // screen gives 202.5dp. A 320dp screen gives 180dp, which is raised to
                        // 200dp.
                        bannerHeight.value = calculatedHeight.coerceAtLeast(200.dp) // Ensure minimum height
                    }
                    
                    // Use AsyncImage from Coil to load the image
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(processedImageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = serviceDetail.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(bannerHeight.value),
                        contentScale = ContentScale.FillWidth
                    )
                } else {
                    // Placeholder image if no banner image is available
                    val painter = painterResource(id = R.drawable.dg_placeholder)
                    // The bundled placeholder is used only when neither a banner list nor a single
                    // banner image is present. It fills the width and keeps its own aspect ratio.
                    Image(
                        painter = painter,
                        contentDescription = serviceDetail.name,
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth
                    )
                }
                
                // Service details card
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Featured badge if service is featured
                    if (serviceDetail.isFeatured) {
                        // The badge is drawn only for featured services. The inner padding comes
                        // after the background, so the colour extends behind the 12dp by 6dp space
                        // around the text.
                        Box(
                            modifier = Modifier
                                .padding(bottom = 12.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(templeAppColorScheme.primary)
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = "Featured",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    
                    // Service name and price row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the name all the width the price does not need. A long
                        // name wraps instead of pushing the price off the row.
                        Text(
                            text = serviceDetail.name,
                            modifier = Modifier.weight(1f),
                            color = Color.Black,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                        
                        // The whole price text is omitted when minPrice is null. The booking
                        // payload, by contrast, still sends 0 in that case.
                        serviceDetail.minPrice?.let { price ->
                            // Use CurrencyHelper to format the price
                            var formattedPrice = CurrencyHelper.formatIndianCurrencyWithSymbol(price)

                            // The " (minimum)" suffix is added only when the service is a donation
                            // and purchasable is exactly "optional". Any other combination shows
                            // the bare formatted price.
                            if (serviceDetail.isDonation && serviceDetail.purchasable == "optional") {
                                formattedPrice += " (minimum)"
                            }

                            Text(
                                text = formattedPrice,
                                color = templeAppColorScheme.primary,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    
                    // This divider always separates the title row from the sections below, even
                    // when there is no description.
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 16.dp),
                        color = Color.LightGray
                    )
                    
                    // Description section if provided
                    serviceDetail.description?.let { description ->
                        Text(
                            text = "Description",
                            color = Color.Black,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // The description is treated as HTML markup and rendered by HtmlText
                        // rather than shown as plain text. The heading and the spacers around it
                        // appear only when description is non-null.
                        HtmlText(
                            text = description,
                            style = TextStyle(
                                color = Color.DarkGray,
                                fontSize = 16.sp,
                                lineHeight = 24.sp
                            ),
                        )
                        
                        Spacer(modifier = Modifier.height(16.dp))
                    }
                    
                    // Service Details Section
                    Text(
                        text = "Service Details",
                        color = Color.Black,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    
                    // The "Service Details" heading is always shown. The date and duration rows
                    // under it each appear only when their field is present, so the heading can
                    // stand alone.
                    Spacer(modifier = Modifier.height(12.dp))
                    
                    // Starts and Ends date
                    serviceDetail.startsAt?.let { startDate ->
                        val endDate = serviceDetail.endsAt
                        
                        // The row appears only when startsAt is present. An endsAt without a
                        // startsAt shows nothing here.
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.DateRange,
                                contentDescription = "Date Range",
                                modifier = Modifier.size(20.dp),
                                tint = templeAppColorScheme.primary
                            )
                            
                            Spacer(modifier = Modifier.width(8.dp))
                            
                            // Format dates properly using DateHelper
                            val startDateFormatted = DateHelper.parseAndFormatDate(startDate, "dd-MM-yyyy")
                            val endDateFormatted = endDate?.let { DateHelper.parseAndFormatDate(it, "dd-MM-yyyy") }
                            
                            // With an end date the text reads "Available from <start> to <end>".
                            // Without one, it stops after the start date.
                            val availabilityText = if (endDateFormatted != null) {
                                "Available from $startDateFormatted to $endDateFormatted"
                            } else {
                                "Available from $startDateFormatted"
                            }
                            
                            Text(
                                text = availabilityText,
                                color = Color.DarkGray,
                                fontSize = 14.sp
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    
                    // Duration in minutes
                    serviceDetail.performanceDurationMins?.let { duration ->
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The duration row reuses the DateRange icon and shows the raw minute
                            // count, for example "Duration: 45 minutes".
                            Icon(
                                imageVector = Icons.Default.DateRange,
                                contentDescription = "Duration",
                                modifier = Modifier.size(20.dp),
                                tint = templeAppColorScheme.primary
                            )
                            
                            Spacer(modifier = Modifier.width(8.dp))
                            
                            Text(
                                text = "Duration: $duration minutes",
                                color = Color.DarkGray,
                                fontSize = 14.sp
                            )
                        }
                        
                        // Each optional row ends with its own 12dp spacer, so missing rows leave
                        // no gap behind.
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    
                    // Display timing information if available
                    serviceDetail.timings?.let { timings ->
                        if (timings.isNotEmpty()) {
                            // Timings heading
                            HorizontalDivider(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                color = Color.LightGray
                            )
                            
                            Text(
                                text = "Available Timings",
                                color = Color.Black,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                            
                            Spacer(modifier = Modifier.height(12.dp))
                            
                            // One card for each timing, in list order. The label is index + 1, so
                            // the first slot is numbered 1. An empty list draws nothing, not even
                            // the divider or the heading.
                            timings.forEachIndexed { index, timing ->
                                // Card for each timing with sequential number
                                Card(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 4.dp),
                                    shape = RoundedCornerShape(8.dp),
                                    colors = CardDefaults.cardColors(
                                        containerColor = Color(0xFFF5F5F5)
                                    )
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(12.dp),
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Sequential number
                                        Text(
                                            text = String.format(Locale.getDefault(), "%d", index + 1),
                                            color = Color.Black,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                        
                                        // Format times properly
                                        val fromTimeFormatted = try {
                                            // LocalTime.parse expects ISO local time such as
                                            // "14:05" or "14:05:00". That value is shown as "02:05
                                            // PM", with the AM/PM text taken from the default
                                            // locale.
                                            val localTime = java.time.LocalTime.parse(timing.fromTime)
                                            localTime.format(java.time.format.DateTimeFormatter.ofPattern("hh:mm a"))
                                        } catch (e: Exception) {
                                            // If parsing fails for any reason, the raw fromTime
                                            // string is shown unchanged rather than dropping the
                                            // card.
                                            timing.fromTime
                                        }
                                        
                                        val toTimeFormatted = try {
                                            // The end time follows the same rule as the start
                                            // time. Each side falls back on its own, so one
                                            // formatted and one raw time can appear together.
                                            val localTime = java.time.LocalTime.parse(timing.toTime)
                                            localTime.format(java.time.format.DateTimeFormatter.ofPattern("hh:mm a"))
                                        } catch (e: Exception) {
                                            timing.toTime
                                        }
                                        
                                        // The two times are joined with a spaced dash, for example
                                        // "09:00 AM - 11:30 AM".
                                        val timeDisplayText = "$fromTimeFormatted - $toTimeFormatted"
                                        
                                        Text(
                                            text = timeDisplayText,
                                            color = Color.DarkGray,
                                            fontSize = 14.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                    
                    // Booking controls
                    if (serviceDetail.purchasable == "yes" || serviceDetail.purchasable == "optional") {
                        // Booking controls appear only when purchasable is exactly "yes" or
                        // "optional". Any other value, including null, shows no button and no
                        // count selector.
                        Spacer(modifier = Modifier.height(24.dp))
                        
                        // Check if service has ended
                        val hasEnded = remember(serviceDetail.endsAt, serviceDetail.isDonation) {
                            // Computed once and then remembered until endsAt or isDonation
                            // changes. "Today" is therefore read when the value is computed, not
                            // on each recomposition. Donations and services without endsAt are
                            // never treated as ended.
                            if (!serviceDetail.isDonation && serviceDetail.endsAt != null) {
                                try {
                                    // Parse the end date to Date object
                                    val endDate = DateHelper.utcToLocalDate(serviceDetail.endsAt);
                                    // The comparison is by calendar day in local time. A service
                                    // whose end date is today still counts as open, and it counts
                                    // as ended only from the next day.
                                    val todayDate = LocalDate.now()
                                    
                                    // Check if end date is before today
                                    endDate?.isBefore(todayDate) ?: false
                                } catch (e: Exception) {
                                    // An exception from parsing is treated as not ended, so a
                                    // malformed endsAt still shows the booking controls. A null
                                    // result from utcToLocalDate is treated the same way by the
                                    // elvis operator above.
                                    false // If there's an error parsing the date, assume service has not ended
                                }
                            } else {
                                false // Donations or services without end date are always bookable
                            }
                        }
                        
                        // If service has ended and is not a donation, show message instead of booking controls
                        if (hasEnded && !serviceDetail.isDonation) {
                            // Format the end date for display
                            val formattedEndDate = serviceDetail.endsAt?.let { endDateUtc ->
                                DateHelper.formatUtcToLocalDate(endDateUtc, "dd MMMM yyyy")
                            } ?: "the end date"
                            
                            // Show ended message with styled card
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(8.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3E0))
                            ) {
                                // This message replaces the selector and the button entirely. The
                                // end date is formatted as "dd MMMM yyyy", and the text falls back
                                // to "the end date" when formatting yields null.
                                Text(
                                    text = "This service has ended on $formattedEndDate",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
                                    color = Color(0xFFE65100),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                                )
                            }
                        }
                        else {

                            // Only show booking count selector for non-donation services
                            if (!serviceDetail.isDonation && (serviceDetail.maxCountPerBooking ?: 0) > 1) {
                                // Booking count selector
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The selector is shown only for non-donation services whose
                                    // maxCountPerBooking is above 1. A null cap counts as 0 here,
                                    // so it hides the selector, and the booking then goes out with
                                    // the current count, normally 1.
                                    Text(
                                        text = "Number of bookings:",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium,
                                        color = androidx.compose.ui.graphics.Color.Unspecified
                                    )

                                    Row(
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The minus button does nothing at 1, so the count never
                                        // drops below one booking.
                                        IconButton(
                                            onClick = {
                                                if (bookingCount > 1) {
                                                    onBookingCountChange(bookingCount - 1)
                                                }
                                            },
                                            modifier = Modifier
                                                .size(32.dp)
                                                .background(androidx.compose.ui.graphics.Color.White)
                                                .border(
                                                    1.dp,
                                                    androidx.compose.ui.graphics.Color.LightGray,
                                                    RoundedCornerShape(8.dp)
                                                )
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.Remove,
                                                contentDescription = "Decrease",
                                                tint = androidx.compose.ui.graphics.Color.Black
                                            )
                                        }

                                        Text(
                                            text = "$bookingCount",
                                            modifier = Modifier
                                                .width(40.dp)
                                                .wrapContentHeight(),
                                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold
                                        )

                                        // The plus button stops at maxCountPerBooking, or at 1 if
                                        // that field is null. With a cap of 4, taps move the count
                                        // 1 → 2 → 3 → 4, and further taps are ignored.
                                        IconButton(
                                            onClick = {
                                                if (bookingCount < (serviceDetail.maxCountPerBooking
                                                        ?: 1)
                                                ) {
                                                    // The new value goes up through
                                                    // onBookingCountChange. The text between the buttons
                                                    // changes only after the owner updates its state and
                                                    // recomposes this view.
                                                    onBookingCountChange(bookingCount + 1)
                                                }
                                            },
                                            modifier = Modifier
                                                .size(32.dp)
                                                .background(androidx.compose.ui.graphics.Color.White)
                                                .border(
                                                    1.dp,
                                                    androidx.compose.ui.graphics.Color.LightGray,
                                                    RoundedCornerShape(8.dp)
                                                )
                                        ) {
                                            Icon(
                                                imageVector = Icons.Default.Add,
                                                contentDescription = "Increase",
                                                tint = androidx.compose.ui.graphics.Color.Black
                                            )
                                        }
                                    }
                                }

                                // Max bookings info for non-donation services
                                if (!serviceDetail.isDonation) {
                                    // The cap is shown under the selector and only appears
                                    // together with it. A null cap displays as 1.
                                    Text(
                                        text = "Max bookings: ${serviceDetail.maxCountPerBooking ?: 1}",
                                        fontSize = 14.sp,
                                        color = Color.Gray,
                                        fontWeight = FontWeight.Normal,
                                        modifier = Modifier.padding(bottom = 16.dp)
                                    )
                                }
                            }
                            // Book now button
                            AppPrimaryButton(
                                text = if (serviceDetail.isDonation) "Donate Now" else "Book Now",
                                onClick = onBookNowClick,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a bold "title: " label followed by the value in grey on one row. A blank value, whether
 * empty or whitespace only, draws nothing at all, not even the title.
 */
@Composable
fun DetailItem(title: String, value: String) {
    if (value.isNotBlank()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "$title: ",
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Text(
                text = value,
                color = Color.DarkGray,
                fontSize = 14.sp
            )
        }
    }
}

// Helper function to capitalize the first letter of a string
private fun String.capitalize(): String {
    // Only the first character changes, and only if it is lowercase, so "service" becomes
    // "Service" and "Service" is returned as is. An empty string comes back empty, and titlecase
    // uses the default locale.
    return this.replaceFirstChar { 
        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() 
    }
}
