/*
 * Shows the orders returned by OrderRepository.fetchMyOrders as a scrollable list of cards under a
 * top bar whose back arrow pops the navigation stack. One effect loads the list when the screen
 * enters composition and writes either the orders or an error message into remembered state. The
 * body then shows a spinner, the error, an empty-list text or the list, checked in that order.
 * Tapping a card navigates to the order_detail route with that order's id.
 */
package com.jalvolia.android.modules.orders

import android.util.Log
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Order
import com.jalvolia.android.repository.OrderRepository
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.CurrencyHelper
import com.jalvolia.android.utils.DateHelper

/**
 * Orders, the loading flag and the error are remembered state. Loading starts true, so the first
 * frame shows the spinner until the effect finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyOrdersScreen(navController: NavController?) {
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    // The repository is created once for this screen's composition and reused across
    // recompositions.
    val orderRepository = remember { OrderRepository(context) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) {
        // The when covers Success, Error and Exception. On success the error stays null, and on
        // either failure the list stays empty.
        when (val result = orderRepository.fetchMyOrders()) {
            is NetworkResult.Success -> orders = result.data.orders
            is NetworkResult.Error -> error = result.errorResponse?.message ?: "Unable to load orders"
            is NetworkResult.Exception -> {
                Log.e("MyOrdersScreen", "Exception loading orders", result.e)
                error = "Network error occurred"
            }
        }
        // Cleared after the when, so the spinner stops for every outcome.
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Orders") },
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
            // Order matters here: loading wins over error, and an error wins over the empty-list
            // text, so a failed fetch shows its message rather than the no-orders text.
            when {
                isLoading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = templeAppColorScheme.primary
                )
                // error is a delegated var, so the compiler cannot smart-cast it. The !! relies on
                // the branch condition having just checked it.
                error != null -> Text(
                    text = error!!,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Red,
                    fontSize = 16.sp
                )
                orders.isEmpty() -> Text(
                    text = "You have no orders yet",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = Color.Gray,
                    fontSize = 16.sp
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Each card is keyed by order id, so ids must be unique within the list or
                    // LazyColumn throws. The click navigates to order_detail followed by that id.
                    items(orders, key = { it.id }) { order ->
                        OrderCard(order = order, onClick = { navController?.navigate("order_detail/${order.id}") })
                    }
                }
            }
        }
    }
}

/**
 * Builds one tappable card. It has a header row with the order number and status, then the service
 * name, a date and time line, and the formatted total amount.
 */
@Composable
private fun OrderCard(order: Order, onClick: () -> Unit) {
    // Uses the order's date when present; when date is null, the creation timestamp is formatted
    // instead in the same day-month-year pattern.
    val dateText = order.date?.let { DateHelper.parseAndFormatDate(it, "dd MMM yyyy") }
        ?: DateHelper.parseAndFormatDate(order.createdAt, "dd MMM yyyy")
    // Gives a time range only when both fromTime and toTime are present; otherwise it is null,
    // which drops it from the line below.
    val timeText = order.fromTime?.let { from -> order.toTime?.let { DateHelper.formatTimeRange(from, it) } }

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF5F5F5))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = "Order #${order.orderNumber}",
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                // Only the first character is upper-cased, so a status of confirmed shows as
                // Confirmed and the rest is left as received.
                Text(
                    text = order.status.replaceFirstChar { it.uppercase() },
                    color = templeAppColorScheme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = order.metadata.serviceName,
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            // listOfNotNull skips a missing part. With both parts the line is the date, a bullet,
            // then the time range; without a time range it is just the date.
            Text(
                text = listOfNotNull(dateText, timeText).joinToString("  •  "),
                color = Color.DarkGray,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = CurrencyHelper.formatIndianCurrencyWithSymbol(order.totalAmount),
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
