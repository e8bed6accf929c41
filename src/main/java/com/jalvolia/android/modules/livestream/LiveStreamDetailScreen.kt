/*
 * Shows a single live stream. The detail screen asks the view model to fetch a stream by slug,
 * collects its loading, selected-stream, error and countdown flows, and picks one of four states
 * to render. When a stream is present, the content view asks the view model whether it is live or
 * upcoming. For a live stream it chooses a player by stream type: a native ExoPlayer view for HLS,
 * RTMP and DASH, or a WebView for YouTube embeds, Facebook and custom pages. Upcoming streams show
 * the countdown text and ended streams a fixed message, with the title, an optional scheduled date
 * and an HTML description below.
 */
package com.jalvolia.android.modules.livestream

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalvolia.android.NetworkConstants
import com.jalvolia.android.models.LiveStream
import com.jalvolia.android.models.StreamType
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.ireward.htmlcompose.HtmlText

/**
 * Screen entry point; the four collected states are read on every recomposition, so each new
 * emission from the view model redraws the app bar and body.
 */
@Composable
fun LiveStreamDetailScreen(
    viewModel: LiveStreamViewModel,
    livestreamSlug: String?,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    val isLoading by viewModel.isLoading.collectAsState()
    val livestream by viewModel.selectedStream.collectAsState()
    val error by viewModel.error.collectAsState()
    val countdownText by viewModel.countdownText.collectAsState()

    // Keyed on the slug, so the fetch runs when the screen first enters composition and again
    // whenever a different slug arrives; a null slug fetches nothing, and with no loading or error
    // state the body then falls through to "Live stream not found".
    LaunchedEffect(livestreamSlug) {
        if (livestreamSlug != null) {
            viewModel.fetchLiveStreamDetails(livestreamSlug)
        }
    }

    // Keyed on Unit, so the effect starts once when the screen enters composition and its dispose
    // result runs once when the screen leaves; the helper call must return the
    // DisposableEffectResult that the effect block requires.
    DisposableEffect(Unit) {
        ClearSelectedLiveStreamOnDispose(viewModel)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // The title falls back to "Live Stream" while nothing is selected, and maxLines = 1 keeps
        // a long title to one line in the bar.
        TopAppBar(
            title = { Text(livestream?.title ?: "Live Stream", maxLines = 1) },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            },
            actions = {
                if (livestream != null) {
                    // The share action only appears once a stream is loaded; it builds the public
                    // page address from the base URL and slug, e.g. slug "morning-prayer" gives
                    // BASE_URL + "/live-streams/morning-prayer", and sends it as plain text
                    // through the system chooser so the user picks the target app.
                    IconButton(onClick = {
                        val shareUrl = "${NetworkConstants.BASE_URL}/live-streams/${livestream!!.slug}"
                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, shareUrl)
                            type = "text/plain"
                        }
                        context.startActivity(Intent.createChooser(shareIntent, "Share livestream"))
                    }) {
                        Icon(Icons.Default.Share, contentDescription = "Share")
                    }
                }
            },
            backgroundColor = templeAppColorScheme.primary,
            contentColor = Color.White
        )

        // TopStart alignment applies to the content branch; the spinner and the messages override
        // it with align(Center).
        Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
            // Branch order sets priority: a running load hides both any error and any stream
            // already held, an error message wins over a missing stream, and content is drawn only
            // when not loading, with no error and a stream present.
            when {
                isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = templeAppColorScheme.primary
                    )
                }
                error != null -> {
                    Text(
                        text = error ?: "An error occurred",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Red
                    )
                }
                livestream == null -> {
                    Text(
                        text = "Live stream not found",
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                else -> {
                    // livestream is a delegated state property, so it cannot be smart-cast after
                    // the null check above; the assertion passes on the value this branch has
                    // already found to be non-null.
                    LiveStreamContent(livestream!!, viewModel, countdownText)
                }
            }
        }
    }
}

/**
 * Lays out the player area and the stream details in one vertically scrolling column; live and
 * upcoming status are asked of the view model on each recomposition, so the player area reflects
 * whatever those calls return at that moment.
 */
@Composable
fun LiveStreamContent(livestream: LiveStream, viewModel: LiveStreamViewModel, countdownText: String) {
    val context = LocalContext.current
    val scrollState = rememberScrollState()
    val shareUrl = "${NetworkConstants.BASE_URL}/live-streams/${livestream.slug}"

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        // Video Player Section
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            when {
                // Live is checked before upcoming, so a stream the view model reports as both is
                // treated as live; anything neither live nor upcoming falls to the ended message.
                viewModel.isLive(livestream) -> {
                    // The raw stream type string is mapped to the StreamType enum, and each case
                    // hands streamUrl to a different player; the three native protocols share the
                    // ExoPlayer path, while the three web cases each load a WebView.
                    when (StreamType.fromString(livestream.streamType)) {
                        StreamType.HLS, StreamType.RTMP, StreamType.DASH -> {
                            VideoPlayer(
                                videoUrl = livestream.streamUrl,
                                streamType = StreamType.fromString(livestream.streamType),
                                modifier = Modifier.fillMaxSize().height(240.dp)
                            )
                        }
                        StreamType.YOUTUBE -> {
                            YoutubePlayer(
                                videoUrl = livestream.streamUrl,
                                modifier = Modifier.fillMaxSize().height(240.dp)
                            )
                        }
                        StreamType.FACEBOOK -> {
                            FacebookPlayer(
                                videoUrl = livestream.streamUrl,
                                modifier = Modifier.fillMaxSize().height(240.dp)
                            )
                        }
                        // The custom page gets fillMaxHeight instead of the fixed 240 dp height
                        // given to the other players.
                        StreamType.CUSTOM -> {
                            CustomIframePlayer(
                                iframeUrl = livestream.streamUrl,
                                modifier = Modifier.fillMaxSize().fillMaxHeight()
                            )
                        }
                    }
                }
                // Countdown text is passed in from the detail screen, which collects it from the
                // view model, so this branch only displays it and updates when a new value is
                // emitted.
                viewModel.isUpcoming(livestream) -> {
                    Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "Stream starts soon",
                                color = Color.White,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )

                            Spacer(modifier = Modifier.height(16.dp))

                            Text(
                                text = countdownText,
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                else -> {
                    Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "This stream has ended",
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Title and Date
        Text(
            text = livestream.title,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Date
        livestream.startsAt?.let { startsAt ->
            Text(
                text = "Scheduled for: ${viewModel.formatStreamDate(startsAt)}",
                color = Color.Gray,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        // let returns the Unit result of HtmlText, which is non-null, so the elvis fallback runs
        // only when description itself is null, not when it is blank.
        livestream.description?.let { desc ->
            HtmlText(
                text = desc, style = TextStyle(
                    fontSize = 16.sp, color = Color.DarkGray, lineHeight = 24.sp
                )
            )
        } ?: Text(
            text = "No description available",
            color = Color.Gray,
            fontSize = 16.sp,
            fontStyle = FontStyle.Italic
        )

        Spacer(modifier = Modifier.height(24.dp))
    }
}

@Composable
fun VideoPlayer(
    videoUrl: String,
    streamType: StreamType,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // Built once per entry into composition with no key, so later recompositions reuse the same
    // player and media item; prepare is called before playWhenReady is set, so playback starts as
    // soon as enough media is buffered.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(
                MediaItem.Builder()
                    .setUri(Uri.parse(videoUrl))
                    .build()
            )
            prepare()
            playWhenReady = true
        }
    }

    // Its dispose result runs when this composable leaves composition, the point after which the
    // remembered player is no longer shown; the helper returns the required
    // DisposableEffectResult.
    DisposableEffect(Unit) {
        ReleasePlayerOnDispose(exoPlayer)
    }

    // The factory runs when the Android view is created, attaching the remembered player to a
    // StyledPlayerView that supplies the on-screen surface and playback controls.
    AndroidView(
        factory = { ctx ->
            StyledPlayerView(ctx).apply {
                player = exoPlayer
            }
        },
        modifier = modifier
    )
}

@Composable
fun YoutubePlayer(
    videoUrl: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val videoId = remember(videoUrl) {
        Uri.parse(videoUrl).getQueryParameter("v") ?: Uri.parse(videoUrl).path?.substringAfterLast('/') ?: ""
    }
    val embedUrl = "https://www.youtube.com/embed/${videoId}"

    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                // JavaScript is enabled so the embed page's scripts can run, and a plain
                // WebViewClient keeps the page's own navigation inside this WebView rather than
                // handing it to an outside browser.
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                loadUrl(embedUrl)
            }
        },
        modifier = modifier
    )
}

/**
 * Loads the given URL directly as the WebView's page with JavaScript on, using the same client
 * setup as the YouTube player.
 */
@Composable
fun CustomIframePlayer(
    iframeUrl: String,
    modifier: Modifier = Modifier
) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                loadUrl(iframeUrl)
            }
        },
        modifier = modifier
    )
}

/**
 * Uses the same WebView setup as the custom player, loading streamUrl as given with no rewriting
 * to an embed address, unlike the YouTube player.
 */
@Composable
fun FacebookPlayer(
    videoUrl: String,
    modifier: Modifier = Modifier
) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                webViewClient = WebViewClient()
                loadUrl(videoUrl)
            }
        },
        modifier = modifier
    )
}
