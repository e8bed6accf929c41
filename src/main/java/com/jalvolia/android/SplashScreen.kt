/*
 * Shows a full-screen logo for 1.5 seconds, then replaces it with the app's navigation host. The
 * host starts at the main route when a login is stored and at the login route otherwise. A
 * connectivity flow is collected the whole time, and while it reports no connection a dialog sits
 * over whichever of the two is showing.
 */
package com.jalvolia.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.rememberNavController
import com.jalvolia.android.modules.navigation.AppNavigation
import com.jalvolia.android.modules.navigation.Routes
import com.jalvolia.android.ui.components.NetworkUnavailableDialog
import com.jalvolia.android.ui.theme.DGSAASAppTheme
import com.jalvolia.android.ui.theme.templeAppColorScheme
import com.jalvolia.android.utils.AuthManager
import com.jalvolia.android.utils.NetworkConnectivityManager
import kotlinx.coroutines.delay

@Composable
fun SplashScreen() {
    val context = LocalContext.current
    // remember keeps one manager across recompositions, so the flow collected below is not fetched
    // again on each redraw.
    val connectivityManager = remember { NetworkConnectivityManager.getInstance(context) }
    // collectAsState with no initial value reads a StateFlow, so this starts at the flow's current
    // value and recomposes on each change.
    val isConnected by connectivityManager.isConnected.collectAsState()
    var showSplash by remember { mutableStateOf(true) }

    // Keyed on Unit, the timer runs once when the screen enters composition and is not restarted
    // by recompositions.
    LaunchedEffect(Unit) {
        delay(1500)
        showSplash = false
    }

    DGSAASAppTheme {
        if (showSplash) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(templeAppColorScheme.primary),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.app_logo_text),
                    contentDescription = "App logo",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(48.dp)
                )
            }
        } else {
            val navController = rememberNavController()
            // With no keys the login check runs once, when this branch first composes; a later
            // login or logout does not move the start destination.
            val startDestination = remember {
                if (AuthManager.isLoggedIn(context)) Routes.MAIN else Routes.LOGIN
            }
            AppNavigation(navController, startDestination)
        }

        // Sits after the if/else inside the theme, so the dialog draws over the splash and the
        // navigation alike.
        if (!isConnected) {
            // Retry only asks the manager to check again; the dialog leaves once isConnected turns
            // true.
            NetworkUnavailableDialog(onRetry = { connectivityManager.refresh() })
        }
    }
}
