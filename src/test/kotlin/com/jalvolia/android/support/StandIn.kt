package com.jalvolia.android.support

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.jalvolia.android.BuildConfig
import com.jalvolia.android.MainActivity
import com.jalvolia.android.modules.navigation.AppNavigation
import com.jalvolia.android.modules.navigation.Routes
import com.jalvolia.android.ui.theme.DGSAASAppTheme
import com.jalvolia.android.utils.AuthManager
import java.net.HttpURLConnection
import java.net.URL
import org.junit.rules.ExternalResource
import stubs.api.ApiServer

const val USER_EMAIL = "devotee@example.com"
const val USER_PASSWORD = "Password@123"

/** Starts the backend stand-in for a test; signedIn also stores the seeded user's token as LoginScreen would. */
class StandIn(private val signedIn: Boolean = false) : ExternalResource() {
    lateinit var server: ApiServer
    var token: String? = null

    override fun before() {
        // call() reaches the server only through BuildConfig.API_BASE_URL, so this port must be
        // the one that URL names.
        server = ApiServer.start(8085)
        if (signedIn) {
            // token is still null here, so login goes out without an Authorization header; once it
            // is set, every later call() carries it.
            val login = call("POST", "/login", mapOf("email" to USER_EMAIL, "password" to USER_PASSWORD)).second
            // If the answer has no token (wrong password, unverified user), this throws and the
            // test fails before it starts.
            token = login["token"].asString
            val user = login["user"].asJsonObject
            AuthManager.saveAuthToken(
                ApplicationProvider.getApplicationContext(), token!!,
                user["email"].asString, user["name"].asString
            )
        }
    }

    override fun after() = server.stop()

    /** One HTTP call to the stand-in, as NetworkLayer makes it: status and JSON body. */
    fun call(method: String, path: String, body: Any? = null): Pair<Int, JsonObject> {
        val conn = URL(BuildConfig.API_BASE_URL + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.setRequestProperty("X-Tenant", BuildConfig.TENANT_VALUE)
        conn.setRequestProperty("Accept", "application/json")
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        }
        // HttpURLConnection throws from inputStream on 4xx/5xx answers, so those bodies are read
        // from errorStream.
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        val json = stream.bufferedReader().use { Gson().fromJson(it, JsonObject::class.java) }
        return conn.responseCode to json
    }
}

/** Waits until a node shows this text (network answers arrive on the main looper). */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Shows the app's navigation at Main and hands back its controller, for routes that no screen links to. */
fun AndroidComposeTestRule<*, MainActivity>.showAppNavigation(): NavHostController {
    lateinit var nav: NavHostController
    runOnUiThread { activity.setContent { DGSAASAppTheme { AppNavigation(rememberNavController().also { nav = it }, Routes.MAIN) } } }
    // nav is only assigned when the composition first runs; returning before idle would read an
    // unset lateinit.
    waitForIdle()
    return nav
}
