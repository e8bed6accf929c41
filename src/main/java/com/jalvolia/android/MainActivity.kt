/*
 * Hosts a Compose screen that shows SplashScreen, styles the system bars by API level, and passes
 * payment SDK results on to registered lambdas. onCreate stores the activity in a companion field.
 * Other code reaches it through getInstance and registers success and failure lambdas with
 * setPaymentCallbacks. Those lambdas are kept per instance and invoked from onPaymentSuccess and
 * onPaymentError. setPaymentCallbacks has an effect only between onCreate and onDestroy, so
 * callers must register after the activity is created.
 */
package com.jalvolia.android

import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener

class MainActivity : ComponentActivity(), PaymentResultWithDataListener{
    
    // Payment success callback
    private var currentPaymentResultCallback: ((String, String, String) -> Unit)? = null

    // Payment failure callback
    private var currentPaymentFailureCallback: ((String, String?) -> Unit)? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the content is composed, so getInstance returns this activity from here on.
        // An activity created later replaces this reference.
        instance = this
        enableEdgeToEdge()
        
        // Configure system bars colors
        configureSystemBars()
        
        setContent {
            SplashScreen()
        }
    }
    
    /**
     * Configure system navigation bar colors
     */
    private fun configureSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // For API 35+ - modify decor view directly
            window.navigationBarColor = android.graphics.Color.TRANSPARENT
            window.statusBarColor = android.graphics.Color.parseColor("#FFA500")
            
            // Apply insets handling
            window.decorView.setOnApplyWindowInsetsListener { view, insets ->
                // Keep all insets but clear the padding and set the primary background color
                view.setPadding(0, 0, 0, 0)
                // This listener runs on every insets pass, so padding and background are reset
                // each time the insets change. The insets are returned unchanged, so child views
                // still receive them.
                view.setBackgroundColor(getColor(R.color.app_primary))
                insets
            }
            
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = false // Light STATUS icons
            }
        } else {
            // Any exception raised while styling the bars is logged and swallowed, so onCreate
            // still goes on to setContent.
            try {
                // For older Android versions
                window.statusBarColor = android.graphics.Color.parseColor("#FFA500")
                window.navigationBarColor = android.graphics.Color.parseColor("#190659")
                
                // Let the window draw the system bar backgrounds
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                
                // Set icon colors
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // For Android 11+ (API 30+) - use the new API
                    val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                    insetsController.apply {
                        isAppearanceLightStatusBars = false // Light STATUS icons
                        isAppearanceLightNavigationBars = false // Light NAV icons
                    }
                } else {
                    // For older Android versions - use the deprecated API
                    var flags = window.decorView.systemUiVisibility
                    // Remove LIGHT_STATUS_BAR (0x00002000)
                    flags = flags and 0x00002000.inv()
                    // Remove LIGHT_NAVIGATION_BAR (0x00000010)
                    flags = flags and 0x00000010.inv()
                    // Writes the masked flags back, keeping every other visibility bit as it was.
                    window.decorView.systemUiVisibility = flags
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Error configuring system bars", e)
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference only if it still points at this activity. A newer instance
        // created before this one is destroyed therefore stays registered.
        if (instance === this) instance = null
    }

    /**
     * Forwards the SDK's payment id, with the order id and signature from PaymentData, to the
     * registered success lambda. With no lambda registered, nothing happens.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String, data: PaymentData) {
        val orderId = data.orderId
        val signature = data.signature

        currentPaymentResultCallback?.invoke(
            razorpayPaymentId,
            orderId!!,
            signature!!
        )
    }

    override fun onPaymentError(code: Int, description: String?, data: PaymentData?) {
        // For example, code 2 becomes "error_2".
        val errorCode = "error_" + code.toString()
        currentPaymentFailureCallback?.invoke(
            errorCode,
            description
        )
    }
    
    companion object {
        /**
         * Process-wide reference, written in onCreate and cleared in onDestroy.
         */
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? {
            return instance
        }

        /**
         * Replaces any earlier pair of lambdas. If no activity is live, both lambdas are discarded
         * without error.
         */
        fun setPaymentCallbacks(
            successCallback: (String, String, String) -> Unit,
            failureCallback: (String, String?) -> Unit
        ) {
            instance?.let {
                it.currentPaymentResultCallback = successCallback
                it.currentPaymentFailureCallback = failureCallback
            }
        }
    }
}
