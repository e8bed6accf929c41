/*
 * Wraps a callback-based GET of "/orders" in a suspending call, keeps the latest result in a state
 * flow that observers can collect, and answers single-order lookups from that cached result.
 * getOrderDetails reads the cache first and calls fetchMyOrders only when nothing is cached or the
 * cached result is an Error. clearOrders resets the cache to null, so the next lookup fetches
 * again.
 */
package com.jalvolia.android.repository

import android.content.Context
import com.jalvolia.android.NetworkLayer
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Order
import com.jalvolia.android.data.OrdersResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class OrderRepository(private val context: Context) {

    private val networkLayer = NetworkLayer(context)

    // State flow to hold the retrieved orders list
    private val _ordersState = MutableStateFlow<NetworkResult<OrdersResponse>?>(null)
    val ordersState: StateFlow<NetworkResult<OrdersResponse>?> = _ordersState.asStateFlow()

    // Call this to fetch the current user's orders
    suspend fun fetchMyOrders(): NetworkResult<OrdersResponse> = suspendCancellableCoroutine { continuation ->
        networkLayer.get("/orders", OrdersResponse::class.java) { result ->
            _ordersState.value = result
            // The cache is written before resuming, so a caller reading ordersState right after
            // this returns sees the same result.
            continuation.resume(result)
        }
    }

    // Finds an order by its ID from the cached state, fetching the orders first if needed
    suspend fun getOrderDetails(orderId: Int): NetworkResult<Order> {
        val currentOrders = _ordersState.value
        // A cached success is trusted as is: an id missing from it gives Error(404, null) without
        // a refetch.
        if (currentOrders is NetworkResult.Success) {
            val order = currentOrders.data.orders.find { it.id == orderId }
            return if (order != null) {
                NetworkResult.Success(order)
            } else {
                NetworkResult.Error(404, null)
            }
        }
        
        // If not in cache, try fetching them first
        if (currentOrders == null || currentOrders is NetworkResult.Error) {
            val fetchResult = fetchMyOrders()
            if (fetchResult is NetworkResult.Success) {
                val order = fetchResult.data.orders.find { it.id == orderId }
                return if (order != null) {
                    NetworkResult.Success(order)
                } else {
                    NetworkResult.Error(404, null)
                }
            }
            if (fetchResult is NetworkResult.Error) return fetchResult
            if (fetchResult is NetworkResult.Exception) return fetchResult
        }

        // Reached for a cached result that is neither Success, Error nor null, such as an
        // Exception.
        return NetworkResult.Error(404, null)
    }
    
    fun clearOrders() {
        _ordersState.value = null
    }
}
