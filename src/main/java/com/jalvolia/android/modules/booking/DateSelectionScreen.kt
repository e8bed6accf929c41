/*
 * Lets the user book in two steps: first pick a month, then a date within it, for the service in
 * bookingData, with both lists loaded from the network. Months are fetched when the composable
 * first runs for a serviceSlug. A change of selectedMonth triggers a fetch of that month's dates,
 * and Continue formats the chosen date and passes it to onDateSelected. All shared data lives in
 * remembered Compose state. The screen never writes the step or the month itself; it hands their
 * state holders to the title, back-button and month-grid helpers. The body shows exactly one of
 * four views, in this order of priority: spinner, error with retry, empty message, or selection
 * grid.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.booking.AvailableDatesResponse
import com.jalvolia.android.data.booking.AvailableMonthsResponse
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.DateHelper

/**
 * Callers receive the selected date only through onDateSelected, after it has been reformatted.
 * navController is accepted but not read anywhere in this body.
 */
@Composable
fun DateSelectionScreen(
    bookingData: BookingData,
    onDateSelected: (String) -> Unit,
    navController: NavController? = null,
    onBackPressed: () -> Unit = {}
) {
    // State variables
    var availableMonths by remember { mutableStateOf<List<String>>(emptyList()) }
    // Filled only by a successful dates fetch. A later failed fetch or a return to the month step
    // leaves the previous list in place.
    var availableDates by remember { mutableStateOf<List<String>>(emptyList()) }
    // Starts true because the months request is issued right away. Every network callback sets it
    // back to false before it inspects the result.
    var isLoading by remember { mutableStateOf(true) }
    // Non-null means the error view replaces everything else except the spinner. A new month fetch
    // and the retry button clear it before they send a request.
    var error by remember { mutableStateOf<String?>(null) }
    // An empty selectedDate from bookingData is treated as no selection. A date chosen earlier is
    // preselected, so Continue is enabled as soon as that date's grid shows. Because remember has
    // no keys, this runs only on first composition and later changes to bookingData are ignored.
    val selectedDateState = remember { mutableStateOf(if (bookingData.selectedDate.isNotEmpty()) bookingData.selectedDate else null) }
    val selectedDate by selectedDateState
    // The holder is kept, not just the delegated value, so helper composables can write the month
    // back into this screen's state.
    val selectedMonthState = remember { mutableStateOf<String?>(null) }
    val selectedMonth by selectedMonthState
    // Step 1: Month selection, Step 2: Date selection
    val currentStepState = remember { mutableStateOf(1) }
    // 1 shows the month grid and 2 shows the date grid. The value is only changed through the
    // holder passed to the title, back button and month items.
    val currentStep by currentStepState
    
    // Network layer for the service requests
    val context = LocalContext.current
    // Remembered so recompositions reuse one NetworkLayer instead of building a new one on every
    // pass.
    val networkLayer = remember { NetworkLayer(context) }
    
    // Get available months for the selected service
    LaunchedEffect(bookingData.serviceSlug) {
        // The request is callback-based. Each of the three NetworkResult cases either fills
        // availableMonths or sets a readable error, with "Unknown error" used when no message is
        // present.
        networkLayer.get<AvailableMonthsResponse>(
            endpoint = "/services/${bookingData.serviceSlug}/available-months", responseType = AvailableMonthsResponse::class.java
        ) { result ->
            isLoading = false
            when (result) {
                is NetworkResult.Success -> {
                    availableMonths = result.data.months
                }
                is NetworkResult.Error -> {
                    error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
                }
                is NetworkResult.Exception -> {
                    error = "Network exception: ${result.e.message ?: "Unknown error"}"
                }
            }
        }
    }

    // Get available dates for selected month
    LaunchedEffect(selectedMonth) {
        // The effect also runs with a null month, on first composition or after the back button
        // clears it. Those runs do nothing, so isLoading and availableDates are left as they are.
        if (selectedMonth != null) {
            isLoading = true
            error = null
            // A date picked in another month no longer applies
            if (selectedDate?.startsWith("$selectedMonth") == false) selectedDateState.value = null
            
            // Same handling as the months request, but it fills availableDates. The month string
            // goes into the path unchanged.
            networkLayer.get<AvailableDatesResponse>(
                endpoint = "/services/${bookingData.serviceSlug}/available-dates/${selectedMonth}", responseType = AvailableDatesResponse::class.java
            ) { result ->
                isLoading = false
                when (result) {
                    is NetworkResult.Success -> {
                        availableDates = result.data.dates
                    }
                    is NetworkResult.Error -> {
                        error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
                    }
                    is NetworkResult.Exception -> {
                        error = "Network exception: ${result.e.message ?: "Unknown error"}"
                    }
                }
            }
        }
    }
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = DateSelectionTitle(currentStepState),
                navigationIcon = DateSelectionBackButton(
                    onBackPressed,
                    currentStepState,
                    selectedMonthState
                ),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White,
                    navigationIconContentColor = templeAppColorScheme.primary,
                    titleContentColor = templeAppColorScheme.primary
                )
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color.White)
        ) {
            // This chain picks one view. Loading wins over error, and error wins over the empty or
            // grid views, so a stale list is never shown while a request is in flight.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
            } else if (error != null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This branch is reached only when error was non-null in the condition above,
                    // which is what the non-null assertion relies on.
                    Text(
                        text = error!!,
                        color = Color.Red,
                        fontSize = 16.sp
                    )
                    
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // Retry reissues the request for whichever step is showing, with callback
                    // handling identical to the two effects. In step 2 the request is sent only if
                    // a month is set; otherwise isLoading was already set to true and nothing sets
                    // it back.
                    Button(
                        onClick = {
                            // Retry loading data based on current step
                            isLoading = true
                            error = null
                            
                            if (currentStep == 1) {
                                // Same request as the serviceSlug effect. It is repeated here
                                // because that effect reruns only when the slug changes.
                                networkLayer.get<AvailableMonthsResponse>(
                                    endpoint = "/services/${bookingData.serviceSlug}/available-months", responseType = AvailableMonthsResponse::class.java
                                ) { result ->
                                    isLoading = false
                                    when (result) {
                                        is NetworkResult.Success -> {
                                            availableMonths = result.data.months
                                        }
                                        is NetworkResult.Error -> {
                                            error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
                                        }
                                        is NetworkResult.Exception -> {
                                            error = "Network exception: ${result.e.message ?: "Unknown error"}"
                                        }
                                    }
                                }
                            } else {
                                // Same request as the selectedMonth effect. It is called directly
                                // because the month has not changed, so that effect would not
                                // rerun.
                                selectedMonth?.let { month ->
                                    networkLayer.get<AvailableDatesResponse>(
                                        endpoint = "/services/${bookingData.serviceSlug}/available-dates/$month", responseType = AvailableDatesResponse::class.java
                                    ) { result ->
                                        isLoading = false
                                        when (result) {
                                            is NetworkResult.Success -> {
                                                availableDates = result.data.dates
                                            }
                                            is NetworkResult.Error -> {
                                                error = "An error occurred: ${result.errorResponse?.message ?: "Unknown error"}"
                                            }
                                            is NetworkResult.Exception -> {
                                                error = "Network exception: ${result.e.message ?: "Unknown error"}"
                                            }
                                        }
                                    }
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = templeAppColorScheme.primary
                        )
                    ) {
                        Text("Try Again")
                    }
                }
            } else if ((currentStep == 1 && availableMonths.isEmpty()) || (currentStep == 2 && availableDates.isEmpty())) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = if (currentStep == 1) "No available months found for this service" 
                               else "No available dates found for this month",
                        color = Color.Gray,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The heading uses serviceName for display, while requests use serviceSlug.
                    Text(
                        text = if (currentStep == 1) "Select a month for ${bookingData.serviceName}" 
                               else "Select a date for ${bookingData.serviceName}",
                        modifier = Modifier.padding(bottom = 16.dp),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                    
                    // Conditional rendering based on current step
                    if (currentStep == 1) {
                        // Month selection grid
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(2),
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(bottom = 72.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Reads the state once, so count and item content in this pass index
                            // the same list object.
                            val list = availableMonths
                            // Item keys and spans are left null, so items are tracked by position.
                            // Each item gets the whole list and the two state holders that let a
                            // tap change the month and the step.
                            items(
                                count = list.size,
                                key = null,
                                span = null,
                                contentType = MonthGridContentType(
                                    MonthGridDefaultContentType,
                                    list
                                ),
                                itemContent = { MonthGridItem(
                                    list,
                                    selectedMonthState,
                                    currentStepState
                                )(this, it) }
                            )
                        }
                    } else {
                        // Date selection grid
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(bottom = 72.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Snapshot of the dates list, for the same reason as the month grid.
                            val list = availableDates
                            // Each date item gets the list and selectedDateState, which is how a
                            // tap here enables the Continue button below.
                            items(
                                count = list.size,
                                key = null,
                                span = null,
                                contentType = DateGridContentType(
                                    DateGridDefaultContentType,
                                    list
                                ),
                                itemContent = { DateGridItem(
                                    list,
                                    selectedDateState
                                )(this, it) }
                            )
                        }
                    }
                }
                
                // Show "Continue" button at the bottom on the date step; enabled once a date is selected
                if (currentStep == 2) {
                    // Placed after the Column inside the outer Box and aligned to BottomCenter, so
                    // it draws on top of the grid rather than below it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .align(Alignment.BottomCenter)
                    ) {
                        // Disabled while no date is selected. The let inside onClick repeats that
                        // guard, so onDateSelected is never called with a null.
                        Button(
                            onClick = {
                                selectedDate?.let { date ->
                                    val formattedDate = DateHelper.parseAndFormatDate(
                                        dateString = date,
                                        pattern = "yyyy-MM-dd"
                                    )
                                    // Receives the output of DateHelper.parseAndFormatDate for the
                                    // "yyyy-MM-dd" pattern, not the raw string held in
                                    // selectedDate.
                                    onDateSelected(formattedDate)
                                }
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp),
                            enabled = selectedDate != null,
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = templeAppColorScheme.primary,
                                disabledContainerColor = Color.Gray
                            )
                        ) {
                            Text("Continue to Time Selection")
                        }
                    }
                }
            }
        }
    }
}
