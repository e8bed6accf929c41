/*
 * Loads one order by id from the repository and writes the outcome into three Compose state
 * holders owned by the caller. It is shaped as a suspend function of the scope so it can be passed
 * straight to LaunchedEffect as its block.
 */
package com.jalvolia.android.modules.orders

import androidx.compose.runtime.MutableState

import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.Order
import com.jalvolia.android.repository.OrderRepository

import kotlinx.coroutines.CoroutineScope

class LoadOrderDetails(
  private val orderRepository: OrderRepository,
  private val orderId: Int,
  private val order: androidx.compose.runtime.MutableState<Order?>,
  private val isLoading: androidx.compose.runtime.MutableState<Boolean>,
  private val error: androidx.compose.runtime.MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Every branch sets isLoading to false, so the spinner stops whatever the outcome. Only
    // success stores an order and clears the error, and the null and other branches give fixed
    // messages.
    when (val result = orderRepository.getOrderDetails(orderId)) {
      is NetworkResult.Success -> {
        order.value = result.data
        isLoading.value = false
        error.value = null
      }

      is NetworkResult.Error -> {
        isLoading.value = false
        error.value = result.errorResponse?.message ?: "Order not found"
      }

      null -> {
        isLoading.value = false
        error.value = "Order not found"
      }

      else -> {
        isLoading.value = false
        error.value = "Unable to load order details"
      }
    }
  }
}
