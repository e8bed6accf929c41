/*
 * Loads live stream lists and single stream details through LiveStreamRepository and publishes
 * them, with loading and error state, as read-only StateFlows for the UI. Each fetch sets loading
 * and clears the error, then its callback writes either the data or an error message. Selecting or
 * fetching an upcoming stream starts a coroutine that rewrites countdownText once a minute until
 * the start time passes. Classification into live, upcoming and past compares the stream's type,
 * active flag and ISO-8601 start and end instants against the current clock.
 */
package com.jalvolia.android.modules.livestream

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvolia.android.NetworkResult
import com.jalvolia.android.models.LiveStream
import com.jalvolia.android.modules.livestream.repository.LiveStreamRepository
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Only read-only StateFlow views are public, so UI code observes state and can change it only
 * through these methods.
 */
class LiveStreamViewModel(private val context: Context) : ViewModel() {
    private val repository = LiveStreamRepository(context)
    private val TAG = "LiveStreamViewModel"

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _liveStreams = MutableStateFlow<List<LiveStream>>(emptyList())
    val liveStreams: StateFlow<List<LiveStream>> = _liveStreams.asStateFlow()

    private val _upcomingStreams = MutableStateFlow<List<LiveStream>>(emptyList())
    val upcomingStreams: StateFlow<List<LiveStream>> = _upcomingStreams.asStateFlow()

    private val _pastStreams = MutableStateFlow<List<LiveStream>>(emptyList())
    val pastStreams: StateFlow<List<LiveStream>> = _pastStreams.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private val _selectedStream = MutableStateFlow<LiveStream?>(null)
    val selectedStream: StateFlow<LiveStream?> = _selectedStream.asStateFlow()

    private val _countdownText = MutableStateFlow("")
    val countdownText: StateFlow<String> = _countdownText.asStateFlow()
    /**
     * Holds the single running countdown, so a new countdown or clearing the selection can stop
     * the old one before it overwrites countdownText.
     */
    private var countdownJob: Job? = null

    fun fetchAllLiveStreams() {
        // Loading goes on and any earlier error is cleared before the request, so a stale message
        // does not stay visible during a retry.
        _isLoading.value = true
        _error.value = null

        repository.getLiveStreams { result ->
            _isLoading.value = false

            when (result) {
                is NetworkResult.Success -> {
                    _liveStreams.value = result.data.liveStreams
                    _upcomingStreams.value = result.data.upcomingStreams
                    _pastStreams.value = result.data.pastStreams
                }

                is NetworkResult.Error -> {
                    // The server's message is preferred, and the HTTP code is shown only when the
                    // error body has no message.
                    _error.value = result.errorResponse?.message
                        ?: "An error occurred: ${result.code}"
                    Log.e(TAG, "Error fetching live streams: ${result.code}")
                }

                is NetworkResult.Exception -> {
                    _error.value = "Network error: ${result.e.localizedMessage}"
                    Log.e(TAG, "Exception while fetching live streams", result.e)
                }
            }
        }
    }

    fun fetchLiveStreamDetails(slug: String) {
        _isLoading.value = true
        _error.value = null

        repository.getLiveStreamDetails(slug) { result ->
            _isLoading.value = false

            when (result) {
                is NetworkResult.Success -> {
                    // The stream is published before the countdown check, so the detail view has
                    // data even when no countdown starts.
                    _selectedStream.value = result.data.livestream

                    // If it's an upcoming stream, start countdown
                    if (isUpcoming(result.data.livestream)) {
                        startCountdown(result.data.livestream.startsAt)
                    }
                }

                is NetworkResult.Error -> {
                    _error.value = result.errorResponse?.message
                        ?: "An error occurred: ${result.code}"
                    Log.e(TAG, "Error fetching live stream details: ${result.code}")
                }

                is NetworkResult.Exception -> {
                    _error.value = "Network error: ${result.e.localizedMessage}"
                    Log.e(TAG, "Exception while fetching live stream details", result.e)
                }
            }
        }
    }

    fun selectLiveStream(livestream: LiveStream) {
        _selectedStream.value = livestream

        // If it's an upcoming stream, start countdown
        if (isUpcoming(livestream)) {
            startCountdown(livestream.startsAt)
        }
    }

    fun clearSelectedLiveStream() {
        _selectedStream.value = null
        countdownJob?.cancel()
        _countdownText.value = ""
    }

    fun isLive(livestream: LiveStream): Boolean {
        // A constant stream counts as live whenever it is active, without looking at any times.
        if (livestream.type == "constant" && livestream.isActive) {
            return true
        }

        val now = Instant.now()

        // Check for scheduled stream
        if (livestream.type == "scheduled" && livestream.isActive) {
            // Missing times stay null, so a scheduled stream without both bounds is never reported
            // as live.
            val startsAt = livestream.startsAt?.let { Instant.parse(it) }
            val endsAt = livestream.endsAt?.let { Instant.parse(it) }

            return if (startsAt != null && endsAt != null) {
                // Both comparisons are strict, so a clock reading exactly at the start or end
                // instant is not live.
                now.isAfter(startsAt) && now.isBefore(endsAt)
            } else false
        }

        return false
    }

    fun isUpcoming(livestream: LiveStream): Boolean {
        if (livestream.type == "scheduled" && livestream.isActive) {
            val now = Instant.now()
            val startsAt = livestream.startsAt?.let { Instant.parse(it) }

            // An active scheduled stream with no start time is not upcoming.
            return startsAt != null && now.isBefore(startsAt)
        }

        return false
    }

    fun isPast(livestream: LiveStream): Boolean {
        if (livestream.type == "constant") {
            // For constant streams, past means inactive, with no time check.
            return !livestream.isActive
        }

        if (livestream.type == "scheduled") {
            val now = Instant.now()
            val endsAt = livestream.endsAt?.let { Instant.parse(it) }

            // For scheduled streams only the end time decides, whatever the active flag is, and a
            // missing end time means not past.
            return endsAt != null && now.isAfter(endsAt)
        }

        return false
    }

    private fun startCountdown(startsAtString: String?) {
        if (startsAtString == null) return

        // This cancels any earlier countdown, so two coroutines never write countdownText at the
        // same time.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            try {
                val startTime = Instant.parse(startsAtString)

                while (true) {
                    val now = Instant.now()
                    // Once the start instant has passed, the loop writes a final message and ends,
                    // so the job finishes by itself.
                    if (now.isAfter(startTime)) {
                        _countdownText.value = "Live stream has started!"
                        break
                    }

                    // With 2 h 5 min 30 s remaining, toHours gives 2 and toMinutes gives 125, and
                    // 125 % 60 is 5, so the text reads "2h 5m left". Seconds are dropped.
                    val duration = Duration.between(now, startTime)

                    val hours = duration.toHours()
                    val minutes = duration.toMinutes() % 60

                    _countdownText.value = "${hours}h ${minutes}m left"

                    // Because of the one-minute interval, the text can lag the real time remaining
                    // by up to a minute.
                    delay(60000) // Update every minute
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancel() from clearSelectedLiveStream or a
                // newer countdown still stops the coroutine and is not logged as an error.
                if (e is CancellationException) throw e
                Log.e(TAG, "Error in countdown", e)
                // This is reached, for example, when the start string cannot be parsed, and a
                // generic message replaces the countdown.
                _countdownText.value = "Stream starts soon"
            }
        }
    }

    fun formatStreamDate(dateString: String?): String {
        if (dateString == null) return ""

        return try {
            val instant = Instant.parse(dateString)
            // The instant is converted to the device's current time zone, so the same stream shows
            // different clock times on devices in other zones.
            val localDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
            // The output is a two-digit day, abbreviated month, four-digit year and a 12-hour
            // clock with an AM/PM marker, in the default locale.
            val formatter = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a")
            localDateTime.format(formatter)
        } catch (e: Exception) {
            // On any parse or format failure, the raw input string is returned unchanged.
            dateString
        }
    }
}
