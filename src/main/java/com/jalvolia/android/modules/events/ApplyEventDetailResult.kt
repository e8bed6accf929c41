/*
 * Handles each finished event-detail request. It ends loading first. On success it stores the
 * event and clears any error. On failure it keeps the previous event and sets a message.
 */
package com.jalvolia.android.modules.events

import androidx.compose.runtime.MutableState

import com.jalvolia.android.NetworkResult
import com.jalvolia.android.data.EventDetail
import com.jalvolia.android.data.EventDetailResponse

// Applies a loaded event-detail result to the screen's state holders.
internal class ApplyEventDetailResult(
    private val isLoading: MutableState<Boolean>,
    private val eventDetail: MutableState<EventDetail?>,
    private val error: MutableState<String?>
) : suspend (NetworkResult<EventDetailResponse>) -> Unit {

    override suspend fun invoke(result: NetworkResult<EventDetailResponse>) {
        // Loading ends before the branch, so every outcome, failures included, hides the spinner.
        isLoading.value = false
        // A server error shows the server's own message, or Event not found if there is none; an
        // exception gets a fixed network message.
        when (result) {
            is NetworkResult.Success -> {
                // The event itself sits in the response's own data field.
                eventDetail.value = result.data.data
                error.value = null
            }
            is NetworkResult.Error -> error.value =
                result.errorResponse?.message ?: "Event not found"
            is NetworkResult.Exception -> error.value =
                "Network error occurred"
        }
    }
}
