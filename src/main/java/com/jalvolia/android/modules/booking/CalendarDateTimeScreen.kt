/*
 * Lets the user pick a date and then a time slot for one service, loading availability from the
 * server in three chained stages: months, then the dates of the shown month, then the slots of the
 * chosen date. Each stage is a LaunchedEffect keyed on state that the previous stage writes.
 * Storing the month list, or changing currentMonth, restarts the dates fetch, and picking a date
 * restarts the slots fetch. All results, loading flags and one shared error string live in
 * remembered MutableState, written from the NetworkLayer callbacks. CalendarGrid draws the month
 * and only accepts taps on dates the server listed, while isTimeSlotExpired greys out slots of
 * today whose start time has passed. The Next button passes the date as yyyy-MM-dd plus the slot
 * id to onDateTimeSelected.
 */
package com.jalvolia.android.modules.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.booking.AvailableDatesResponse
import com.jalvolia.android.data.booking.AvailableMonthsResponse
import com.jalvolia.android.data.booking.AvailableSlotsResponse
import com.jalvolia.android.data.booking.BookingData
import com.jalvolia.android.data.booking.TimeSlot
import com.jalvolia.android.ui.composables.AppPrimaryButton
import com.jalvolia.android.ui.theme.templeAppColorScheme
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter

/**
 * The back icon in the top bar calls onBackPressed. onDateTimeSelected fires only from the Next
 * button, and only once both a date and a slot id are set.
 */
@Composable
fun CalendarDateTimeScreen(
    bookingData: BookingData,
    onDateTimeSelected: (String, Int) -> Unit,
    navController: NavController? = null,
    onBackPressed: () -> Unit = {}
) {
    // Starts at the device's current month. The months callback replaces it with the first listed
    // month when the server does not list the current one. Every change re-keys the dates effect,
    // which clears the selection.
    val currentMonth = remember { mutableStateOf(YearMonth.now()) }
    // Month strings from the server, compared by exact string equality against YearMonth values
    // formatted as yyyy-MM, so the server must send that same form.
    val availableMonths = remember { mutableStateOf<List<String>>(emptyList()) }
    // Day strings for currentMonth. CalendarGrid matches them against its cells formatted as
    // yyyy-MM-dd.
    val availableDates = remember { mutableStateOf<List<String>>(emptyList()) }
    // Slots for selectedDate only. They are emptied whenever the month or the date changes, so
    // slots never outlive the date they were fetched for.
    val availableSlots = remember { mutableStateOf<List<TimeSlot>>(emptyList()) }
    // A null value hides the whole slot section and makes the slots effect do nothing.
    val selectedDate = remember { mutableStateOf<LocalDate?>(null) }
    // Holds the id of the chosen TimeSlot, not its index. It is reset to null on every month or
    // date change, so Next stays disabled until a slot of the current date is picked.
    val selectedSlotId = remember { mutableStateOf<Int?>(null) }
    // Starts true so the calendar shows a spinner before the first months response arrives.
    val isLoadingMonths = remember { mutableStateOf(true) }
    // Also starts true. It is cleared by the months callback when there will be no dates fetch
    // (failure or an empty list), or by the dates callback otherwise. Without both paths the
    // calendar spinner would never stop.
    val isLoadingDates = remember { mutableStateOf(true) }
    // Starts false because no date is selected yet, so no slots request is pending.
    val isLoadingSlots = remember { mutableStateOf(false) }
    // One message shared by all three stages. The months and dates fetches clear it before they
    // start.
    val error = remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    // The NetworkLayer is built once per composition of this screen, not on every recomposition.
    val networkLayer = remember { NetworkLayer(context) }

    // Month navigation helpers: look up to 12 months ahead or back for a month with availability
    fun isMonthAvailable(month: YearMonth): Boolean {
        // Formats the month as yyyy-MM, the same form the server's month strings use. contains
        // does a linear scan of the list.
        val formattedMonth = month.format(DateTimeFormatter.ofPattern("yyyy-MM"))
        return availableMonths.value.contains(formattedMonth)
    }

    // Walks forward one month at a time for at most 12 steps and returns the first listed month,
    // skipping gaps. For example, from month M with only M+3 listed, it returns M+3. It returns
    // null when nothing is listed in the next 12 months, which disables the forward arrow.
    fun getNextAvailableMonth(fromMonth: YearMonth): YearMonth? {
        // Starts one month ahead, so fromMonth itself is never returned.
        var nextMonth = fromMonth.plusMonths(1)
        // The return inside repeat exits getNextAvailableMonth directly, because repeat is an
        // inline function.
        repeat(12) {
            if (isMonthAvailable(nextMonth)) {
                return nextMonth
            }
            nextMonth = nextMonth.plusMonths(1)
        }
        return null
    }

    // Mirrors getNextAvailableMonth backwards: it checks the 12 months before fromMonth, nearest
    // first, and returns null if none is listed.
    fun getPreviousAvailableMonth(fromMonth: YearMonth): YearMonth? {
        var prevMonth = fromMonth.minusMonths(1)
        repeat(12) {
            if (isMonthAvailable(prevMonth)) {
                return prevMonth
            }
            prevMonth = prevMonth.minusMonths(1)
        }
        return null
    }

// Fetch available months when the screen loads
    LaunchedEffect(bookingData.serviceSlug) {
        // Runs again if serviceSlug changes. The loading flag is set and the old error cleared
        // before the request goes out.
        isLoadingMonths.value = true
        error.value = null

        // The callback receives a NetworkResult of Success, Error or Exception. On Success,
        // result.data is the parsed AvailableMonthsResponse.
        networkLayer.get(
            "/services/${bookingData.serviceSlug}/available-months",
            AvailableMonthsResponse::class.java
        ) { result ->
            isLoadingMonths.value = false
            // No months, no dates to wait for
            if (result !is NetworkResult.Success || result.data.months.isEmpty()) isLoadingDates.value = false

            // Just above, the dates flag is cleared on failure or on an empty list, because the
            // dates effect only fetches for a non-empty month list. Nothing else would stop that
            // spinner in those cases.
            when (result) {
                is NetworkResult.Success -> {
                    // Writing this list changes a key of the dates effect, which then fetches
                    // dates for currentMonth.
                    availableMonths.value = result.data.months

                    // Set current month to the first available month if current month is not available
                    if (availableMonths.value.isNotEmpty()) {
                        // Keeps the device's current month when the server lists it. Otherwise the
                        // grid jumps to a listed month.
                        val currentFormattedMonth = currentMonth.value.format(DateTimeFormatter.ofPattern("yyyy-MM"))
                        if (!availableMonths.value.contains(currentFormattedMonth)) {
                            // Uses the list's first entry as the server ordered it.
                            // YearMonth.parse accepts only the ISO yyyy-MM form and throws on
                            // anything else.
                            val firstAvailableMonth = availableMonths.value.first()
                            currentMonth.value = YearMonth.parse(firstAvailableMonth)
                        }
                    }
                }
                is NetworkResult.Error -> {
                    // Uses the server's error message when the error response has one, otherwise
                    // "Unknown error".
                    error.value =
                        "Failed to load available months: ${result.errorResponse?.message ?: "Unknown error"}"
                }

                is NetworkResult.Exception -> {
                    // Shows the exception's message, falling back to "Unknown error" when the
                    // message is null.
                    error.value = "Network exception: ${result.e.message ?: "Unknown error"}"
                }
            }
        }
    }

// Fetch available dates when month changes or available months are loaded
    LaunchedEffect(currentMonth.value, bookingData.serviceSlug, availableMonths.value) {
        // Skips the fetch until at least one month is known. For an empty list, the months
        // callback has already cleared isLoadingDates.
        if (availableMonths.value.isNotEmpty()) {
            // Everything tied to the previous month is reset before the request, so a date or slot
            // picked in another month cannot reach the Next button.
            isLoadingDates.value = true
            error.value = null
            // Setting the date to null also re-keys the slots effect, which then does nothing
            // because the date is null.
            selectedDate.value = null
            selectedSlotId.value = null
            availableSlots.value = emptyList()

            // Format month as "yyyy-MM" string
            val formattedMonth = currentMonth.value.format(DateTimeFormatter.ofPattern("yyyy-MM"))

            // Asks for the days of the shown month, passing the month as a yyyy-MM query value.
            networkLayer.get(
                "/services/${bookingData.serviceSlug}/available-dates?month=$formattedMonth",
                AvailableDatesResponse::class.java
            ) { result ->
                isLoadingDates.value = false

                // A successful response replaces the list outright. On failure the previous
                // month's dates are left in place and the error card is shown.
                when (result) {
                    is NetworkResult.Success -> {
                        availableDates.value = result.data.dates
                    }

                    is NetworkResult.Error -> {
                        // Same message pattern as the months stage, with its own prefix so the
                        // failing stage can be told apart.
                        error.value =
                            "Failed to load available dates: ${result.errorResponse?.message ?: "Unknown error"}"
                    }

                    is NetworkResult.Exception -> {
                        // Same exception message pattern as the months stage.
                        error.value = "Network exception: ${result.e.message ?: "Unknown error"}"
                    }
                }
            }
        }
    }

    // Fetch available slots when date is selected
    LaunchedEffect(selectedDate.value, bookingData.serviceSlug) {
        // Runs only for a non-null date. Picking another date relaunches the effect with the new
        // key.
        selectedDate.value?.let { date ->
            isLoadingSlots.value = true
            // Clears the previous date's slot id and slots before fetching, so a stale slot id
            // cannot be submitted with the new date.
            selectedSlotId.value = null
            availableSlots.value = emptyList()

            // The day is sent as an ISO yyyy-MM-dd query value.
            val formattedDate = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            // Fetches the slots for the selected day.
            networkLayer.get(
                "/services/${bookingData.serviceSlug}/available-slots?date=$formattedDate",
                AvailableSlotsResponse::class.java
            ) { result ->
                isLoadingSlots.value = false

                // Like the other stages, this branch turns the result into a slot list or an error
                // message.
                when (result) {
                    is NetworkResult.Success -> {
                        // Replaces the list. selectedSlotId was already nulled above, so the user
                        // must tap a slot before Next is enabled.
                        availableSlots.value = result.data.slots
                        // No slot is selected automatically
                    }

                    is NetworkResult.Error -> {
                        // This stage does not clear error before its request, so an earlier
                        // message stays visible until the months or dates stage runs again.
                        error.value =
                            "Failed to load time slots: ${result.errorResponse?.message ?: "Unknown error"}"
                    }

                    is NetworkResult.Exception -> {
                        // Same exception message pattern as the other stages.
                        error.value = "Network exception: ${result.e.message ?: "Unknown error"}"
                    }
                }
            }
        }
    }

    // The body scrolls vertically as one Column.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Select Date & Time") },
                navigationIcon = {
                    IconButton(onClick = onBackPressed) {
                        // Tapping the arrow only calls onBackPressed. No navigation happens here.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = templeAppColorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color.White)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {


            // Service name display
            Text(bookingData.serviceName, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            // Keeps a fixed gap between the service name and the calendar card.
            Spacer(Modifier.height(16.dp))

            // Show message if no available months
            if (!isLoadingMonths.value && availableMonths.value.isEmpty() && error.value == null) {
                // Shown only when the months finished loading with an empty list and no error. A
                // failed load shows the error card instead.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF3CD))
                ) {
                    Text(
                        text = "No available dates are currently set for this service. Please check back later.",
                        modifier = Modifier.padding(12.dp),
                        color = Color(0xFFE65100),
                        fontSize = 14.sp
                    )
                }
                // Keeps a fixed gap between the notice and the calendar card.
                Spacer(Modifier.height(16.dp))
            }

            // Calendar Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5))
            ) {
                // Holds the month header, and below it either a spinner or the day grid.
                Column(modifier = Modifier.padding(16.dp)) {
                    // Month header with buttons to jump to the neighbouring available months
                    val previousMonth = getPreviousAvailableMonth(currentMonth.value)
                    // Both neighbours are recomputed on each recomposition from currentMonth and
                    // availableMonths. A null neighbour disables its arrow.
                    val nextMonth = getNextAvailableMonth(currentMonth.value)

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Jumping to a month writes currentMonth, which restarts the dates fetch
                        // and clears the selected date and slot.
                        IconButton(
                            onClick = { previousMonth?.let { currentMonth.value = it } },
                            enabled = previousMonth != null
                        ) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
                        }

                        // The pattern uses the default locale, so the month name follows the
                        // device language.
                        Text(
                            currentMonth.value.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )

                        // Moves to the next listed month, up to 12 months ahead, and is disabled
                        // when there is none.
                        IconButton(
                            onClick = { nextMonth?.let { currentMonth.value = it } },
                            enabled = nextMonth != null
                        ) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
                        }
                    }

                    Spacer(Modifier.height(8.dp))

                    // The grid stays hidden until both months and dates have settled, so it never
                    // draws with the previous month's dates.
                    if (isLoadingMonths.value || isLoadingDates.value) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(200.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = templeAppColorScheme.primary)
                        }
                    } else {
                        // A tap writes selectedDate, which starts the slots fetch and shows the
                        // slot section below.
                        CalendarGrid(
                            currentMonth = currentMonth.value,
                            availableDates = availableDates.value,
                            selectedDate = selectedDate.value,
                            onDateSelected = { date -> selectedDate.value = date }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Time Slots Section
            if (selectedDate.value != null) {
                // This section exists only while a date is selected.
                Text(
                    "Available Time Slots",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(8.dp))

                // Formatted selected date for display
                Text(
                    "Date: ${selectedDate.value!!.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))}",
                    color = Color.Gray,
                    fontSize = 14.sp
                )

                Spacer(Modifier.height(12.dp))

                // The slot list was emptied when the fetch started, so the empty-state card does
                // not flash during loading.
                if (isLoadingSlots.value) {
                    // Loading indicator
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // A small spinner here, sized to fit the slot area.
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = templeAppColorScheme.primary
                        )
                    }
                } else if (availableSlots.value.isEmpty()) {
                    // Show expected empty state if no slots
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5))
                    ) {
                        // Also shown when the slots request failed, since the list stays empty in
                        // that case.
                        Text(
                            text = "No time slots available for this date",
                            modifier = Modifier.padding(12.dp),
                            color = Color.Gray,
                            fontSize = 14.sp
                        )
                    }
                } else {
                    // Time slot grid (2 columns)
                    val itemCount = availableSlots.value.size
                    // Two slots per row, rounded up: 5 slots give (5 + 1) / 2 = 3 rows, and the
                    // last row holds one card and one spacer.
                    val rowCount = (itemCount + 1) / 2 // Ceiling division

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each row is a Row of two equal-weight cells.
                        for (rowIndex in 0 until rowCount) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                for (colIndex in 0 until 2) {
                                    // Row-major index: row 2, column 1 gives 2 * 2 + 1 = 5, the
                                    // sixth slot.
                                    val slotIndex = rowIndex * 2 + colIndex

                                    // An index past the end yields a weighted spacer, so a lone
                                    // last card keeps half the width.
                                    if (slotIndex < availableSlots.value.size) {
                                        val slot = availableSlots.value[slotIndex]
                                        // Selection is by slot id, so it still matches if the list
                                        // order changes.
                                        val isSelected = selectedSlotId.value == slot.id


                                        // Check if slot is expired (only for today's date)
                                        val isExpired = isTimeSlotExpired(selectedDate, slot)

                                        // Format time for better readability
                                        val formattedFromTime = try {
                                            // LocalTime.parse accepts ISO times such as HH:mm or
                                            // HH:mm:ss. The output uses a 12-hour clock with an
                                            // AM/PM marker, so 14:30 becomes 02:30 PM.
                                            val localTime = LocalTime.parse(slot.fromTime) // LocalTime.parse() directly
                                            val formatter = DateTimeFormatter.ofPattern("hh:mm a")
                                            localTime.format(formatter)
                                        } catch (e: Exception) {
                                            // If parsing fails, show the original time
                                            slot.fromTime
                                        }

                                        // Same conversion for the end time. An unparseable value
                                        // is shown as the raw server string.
                                        val formattedToTime = try {
                                            val localTime = LocalTime.parse(slot.toTime) // LocalTime.parse() directly
                                            val formatter = DateTimeFormatter.ofPattern("hh:mm a")
                                            localTime.format(formatter)
                                        } catch (e: Exception) {
                                            // If parsing fails, show the original time
                                            slot.toTime
                                        }

                                        // Card colors based on state
                                        val cardColors = CardDefaults.cardColors(
                                            containerColor = when {
                                                // The expired check comes first, so an expired slot
                                                // stays grey even if its id is the selected one.
                                                isExpired -> Color(0xFFE0E0E0) // Light gray for expired
                                                isSelected -> templeAppColorScheme.primary // Orange for selected
                                                else -> Color.White // White for normal
                                            }
                                        )

                                        // Card border based on state
                                        val cardBorder = if (!isExpired) {
                                            // Only non-expired cards get a border: the default
                                            // outlined border, 1dp wide, in the primary colour.
                                            // Expired cards get null, meaning no border.
                                            CardDefaults.outlinedCardBorder(enabled = false).copy(
                                                width = 1.dp,
                                                brush = SolidColor(templeAppColorScheme.primary) // Orange border for available
                                            )
                                        } else null

                                        // weight(1f) splits the row into two equal columns. Clicks
                                        // are disabled for expired slots.
                                        Card(
                                            modifier = Modifier
                                                .weight(1f)
                                                .clickable(enabled = !isExpired) {
                                                    if (!isExpired) {
                                                        // Only the id is stored. The Next button reads it
                                                        // together with selectedDate.
                                                        selectedSlotId.value = slot.id
                                                    }
                                                },
                                            shape = RoundedCornerShape(5.dp),
                                            colors = cardColors,
                                            border = cardBorder
                                        ) {
                                            // Determine text colors and styles based on state
                                            val fromTimeColor = if (isExpired) {
                                                // The start time is grey when expired and black
                                                // otherwise.
                                                Color.Gray
                                            } else {
                                                Color.Black
                                            }

                                            // The end time is grey when expired and red otherwise.
                                            val toTimeColor = if (isExpired) {
                                                Color.Gray
                                            } else {
                                                Color.Red
                                            }

                                            // The status text is red when expired and green
                                            // otherwise.
                                            val statusTextColor = if (isExpired) {
                                                Color.Red
                                            } else {
                                                Color(0xFF059669) // Greenish for available
                                            }

                                            val statusText = if (isExpired) {
                                                "Not Available"
                                            } else {
                                                "Available"
                                            }

                                            // The card's content is stacked with small vertical
                                            // gaps: From row, To row, a divider, and for available
                                            // slots a status line.
                                            Column(
                                                modifier = Modifier
                                                    .padding(8.dp)
                                                    .fillMaxWidth(),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                                verticalArrangement = Arrangement.spacedBy(2.dp)
                                            ) {
                                                // "From" time row
                                                Row(
                                                    verticalAlignment = Alignment.CenterVertically,
                                                    modifier = Modifier.fillMaxWidth()
                                                ) {
                                                    // The label and the time each take half the row,
                                                    // with the time right-aligned.
                                                    Text(
                                                        text = "From",
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Medium,
                                                        color = Color.Gray,
                                                        modifier = Modifier.weight(1f)
                                                    )

                                                    Text(
                                                        text = formattedFromTime,
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Bold,
                                                        color = fromTimeColor,
                                                        modifier = Modifier.weight(1f),
                                                        textAlign = TextAlign.End
                                                    )
                                                }

                                                // "To" time row
                                                Row(
                                                    verticalAlignment = Alignment.CenterVertically,
                                                    modifier = Modifier.fillMaxWidth()
                                                ) {
                                                    // Same two-half layout as the From row, for the end
                                                    // time.
                                                    Text(
                                                        text = "To",
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Medium,
                                                        color = Color.Gray,
                                                        modifier = Modifier.weight(1f)
                                                    )

                                                    Text(
                                                        text = formattedToTime,
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Bold,
                                                        color = toTimeColor,
                                                        modifier = Modifier.weight(1f),
                                                        textAlign = TextAlign.End
                                                    )
                                                }

                                                // Line below "To" based on state
                                                if (isExpired) {
                                                    // Red line for expired slots
                                                    HorizontalDivider(
                                                        color = Color.Red,
                                                        thickness = 1.dp,
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(2.dp)
                                                    )
                                                } else {
                                                    // Accent line for available slots
                                                    HorizontalDivider(
                                                        color = templeAppColorScheme.primary,
                                                        thickness = 1.dp,
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .padding(vertical = 4.dp)
                                                    )


                                                    // Status text below the line
                                                    Text(
                                                        text = statusText,
                                                        fontSize = 10.sp,
                                                        fontWeight = FontWeight.Medium,
                                                        color = statusTextColor,
                                                        textAlign = TextAlign.Center,
                                                        modifier = Modifier.fillMaxWidth()
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        // Empty space for uneven grid
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                }
                            }
                        }
                    }
                }

                // Keeps a fixed gap between the slot grid and the Next button.
                Spacer(Modifier.height(16.dp))

                // Confirm button
                AppPrimaryButton(
                    "Next",
                    onClick = {
                        selectedDate.value?.let { date ->
                            selectedSlotId.value?.let { slotId ->
                                // Format date as YYYY-MM-DD string
                                val formattedDate = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                                // The date is passed as yyyy-MM-dd and the slot as its id. Both
                                // null checks mirror the button's enabled condition.
                                onDateTimeSelected(formattedDate, slotId)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = selectedDate.value != null && selectedSlotId.value != null
                )
            }

            // Error message
            error.value?.let { errorMessage ->
                Spacer(Modifier.height(16.dp))
                // Shows the latest message from whichever stage failed last, below the slot
                // section.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE))
                ) {
                    Text(
                        text = errorMessage,
                        modifier = Modifier.padding(12.dp),
                        color = Color.Red,
                        fontSize = 14.sp
                    )
                }
            }

            // Adds bottom padding so the last card is not flush with the screen edge when
            // scrolled.
            Spacer(Modifier.height(32.dp))
        }
    }
}




// Helper function to check if a slot is expired
private fun isTimeSlotExpired(selectedDate: MutableState<LocalDate?>, slot: TimeSlot): Boolean {
    // Any parse failure is caught and treated as not expired. A null date also returns false.
    return try {
        // Only check for today's date
        selectedDate.value?.let { date ->
            val today = LocalDate.now()
            // Only today's slots can be expired. Every other date returns false without reading
            // the slot time.
            if (date != today) {
                return false // Not today, so no slots are expired
            }

            // Uses the device clock and default time zone.
            val currentTime = LocalTime.now()
            // Only the start time matters: at 10:15, a 10:00–11:00 slot counts as expired, while a
            // 10:30 slot does not.
            val slotTime = LocalTime.parse(slot.fromTime)


            // isAfter is strict, so a slot whose start equals the current time is still
            // selectable.
            return currentTime.isAfter(slotTime)
        } ?: false
    } catch (e: Exception) {
        // Reached when fromTime is not an ISO time, leaving that slot clickable.
        false
    }
}

/**
 * Draws a Sunday-first, seven-column month grid. Only dates found in availableDates can be tapped,
 * and the selected date is filled with the primary colour.
 */
@Composable
fun CalendarGrid(
    currentMonth: YearMonth,
    availableDates: List<String>,
    selectedDate: LocalDate?,
    onDateSelected: (LocalDate) -> Unit
) {
    // DayOfWeek values run from Monday = 1 to Sunday = 7. The modulo below therefore puts Sunday
    // in column 0, Monday in 1 and Saturday in 6.
    val firstDayOfMonth = currentMonth.atDay(1)
    // Weeks start on Sunday: Sunday (7) maps to column 0
    val firstDayOfWeek = firstDayOfMonth.dayOfWeek.value % 7
    // lengthOfMonth accounts for leap years, so February has 28 or 29 days.
    val daysInMonth = currentMonth.lengthOfMonth()

    // Leading empty cells followed by every day of the month
    val calendarDates = mutableListOf<LocalDate?>()
    // One null per column before the first day. A month starting on Wednesday (value 3) gets 3
    // blanks.
    repeat(firstDayOfWeek) {
        calendarDates.add(null)
    }
    // Days are added as real LocalDate values, so a cell can be compared with selectedDate by
    // equality.
    for (day in 1..daysInMonth) {
        calendarDates.add(currentMonth.atDay(day))
    }

    val totalCells = calendarDates.size
    // Ceiling division by 7: 3 blanks plus 31 days give 34 cells and (34 + 6) / 7 = 5 rows. A
    // 28-day month starting on Sunday gives 34 / 7 = 4 rows.
    val rows = (totalCells + 6) / 7

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Rows are spaced 4dp apart, matching the column gap.
        for (row in 0 until rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                for (col in 0 until 7) {
                    // Row-major cell index. Any index past the list is treated as a blank trailing
                    // cell.
                    val index = row * 7 + col
                    val date = if (index < calendarDates.size) calendarDates[index] else null

                    // Only dates returned by the server can be picked
                    val isAvailable = date != null &&
                        availableDates.contains(date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))

                    // weight and aspectRatio(1f) make each cell a square one seventh of the row
                    // wide, clipped to a circle.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(CircleShape)
                            .background(
                                when {
                                    // Blank cells are transparent. The fill appears only on the
                                    // selected date.
                                    date == null -> Color.Transparent
                                    date == selectedDate -> templeAppColorScheme.primary
                                    else -> Color.Transparent
                                }
                            )
                            .clickable(enabled = isAvailable) {
                                // isAvailable is false for blank cells, so the null check here
                                // never filters a real tap.
                                date?.let { onDateSelected(it) }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // Blank cells draw no text.
                        date?.let { cellDate ->
                            Text(
                                text = cellDate.dayOfMonth.toString(),
                                fontSize = 14.sp,
                                color = when {
                                    // The selected day is white on the primary fill, listed days
                                    // are black, and unlisted days are grey and cannot be tapped.
                                    cellDate == selectedDate -> Color.White
                                    // Formats the day the same way as isAvailable above, so colour
                                    // and clickability always agree.
                                    availableDates.contains(cellDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))) -> Color.Black
                                    else -> Color.Gray
                                },
                                fontWeight = if (cellDate == selectedDate) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }
    }
}
