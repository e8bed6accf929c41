/*
 * Shows one order's details. An effect runs LoadOrderDetails for the given id, which writes the
 * order, loading flag and error into state holders created here, and the body then shows a
 * spinner, an error text or the full detail. OrderDetailContent lays the order out in sections of
 * label and value rows using DetailItem, and SectionTitle draws the divider and heading that start
 * each section.
 */
package com.jalvolia.android.modules.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.data.Order
import com.jalvolia.android.data.OrderService
import com.jalvolia.android.modules.main.DetailItem
import com.jalvolia.android.repository.OrderRepository
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.CurrencyHelper
import com.jalvolia.android.utils.DateHelper

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(orderId: Int, navController: NavController?) {
    // These are plain MutableState holders rather than delegated vars, because LoadOrderDetails
    // receives the holders themselves and writes to them.
    val order = remember { mutableStateOf<Order?>(null) }
    val isLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    val orderRepository = remember { OrderRepository(context) }

    // Keyed on orderId: a different id cancels the running load and starts a new one, while
    // recomposition with the same id does not reload.
    LaunchedEffect(orderId, block = LoadOrderDetails(orderRepository, orderId, order, isLoading, error))

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Order Details") },
                // Invoked, not passed: the class gets no erased invoke bridge (AbstractMethodError at run time)
                navigationIcon = { OrderDetailBackButton(navController)() },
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
            // Read once into a local so the else branch can use it as a non-null Order after the
            // null check below.
            val loadedOrder = order.value
            when {
                isLoading.value -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
                // Covers both a recorded error and a finished load with no order. The fallback
                // text appears only when error is null.
                error.value != null || loadedOrder == null -> Text(
                    text = error.value ?: "Order not found",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Red,
                    fontSize = 16.sp
                )
                else -> OrderDetailContent(loadedOrder)
            }
        }
    }
}

@Composable
private fun OrderDetailContent(order: Order) {
    // The heading name comes from an OrderService built from the order metadata. formData falls
    // back to an empty map, which hides the Additional Details section.
    val service = OrderService.fromMetadata(order.metadata)
    val formData = order.metadata.formData.orEmpty()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
        Text(
            text = service.name,
            color = Color.Black,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "Order #${order.orderNumber}", color = Color.DarkGray, fontSize = 14.sp)

        SectionTitle("Booking Details")
        // A missing date, time range or attendee count becomes an empty string, so the row still
        // shows with a blank value. The time range needs both fromTime and toTime.
        DetailItem("Date", order.date?.let { DateHelper.parseAndFormatDate(it, "dd MMM yyyy") }.orEmpty())
        DetailItem("Time", order.fromTime?.let { from -> order.toTime?.let { DateHelper.formatTimeRange(from, it) } }.orEmpty())
        DetailItem("Attendees", order.attendeeCount?.toString().orEmpty())
        DetailItem("Booked on", DateHelper.parseAndFormatDate(order.createdAt, "dd MMM yyyy"))

        SectionTitle("Contact Details")
        // trim drops the joining space when one name part is empty, so a first name with an empty
        // last name shows without a trailing space.
        DetailItem("Name", "${order.firstname} ${order.lastname}".trim())
        DetailItem("Email", order.email)
        DetailItem("Mobile", order.mobile)
        // Nulls are dropped, then blank parts, before joining with a comma and space. With
        // address1 A, no address2, a blank pincode and country C, the row reads A, C.
        DetailItem("Address", listOfNotNull(order.address1, order.address2, order.pincode, order.country).filter { it.isNotBlank() }.joinToString(", "))

        if (formData.isNotEmpty()) {
            SectionTitle("Additional Details")
            // Adds one row per form entry in the map's iteration order, using its key with the
            // first letter upper-cased as the label.
            formData.forEach { (name, value) ->
                DetailItem(name.replaceFirstChar { it.uppercase() }, value)
            }
        }

        SectionTitle("Payment")
        DetailItem("Amount", CurrencyHelper.formatIndianCurrencyWithSymbol(order.paymentAmount))
        DetailItem("Payment ID", order.paymentId)
        DetailItem("Status", order.status.replaceFirstChar { it.uppercase() })
    }
}

/**
 * Draws a light divider padded 16dp above and below, then the section heading, then an 8dp gap
 * before the section's rows; the caller's Column stacks these pieces.
 */
@Composable
private fun SectionTitle(title: String) {
    HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp), color = Color.LightGray)
    Text(
        text = title,
        color = Color.Black,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(modifier = Modifier.height(8.dp))
}
