/*
 * Renders SplashScreen inside DGSAASAppTheme for the IDE preview, on a 400×800 dp device at 420
 * dpi with system UI shown.
 */
package com.jalvolia.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.jalvolia.android.ui.theme.DGSAASAppTheme

@Preview(
    name = "Splash Screen Preview",
    showBackground = true,
    showSystemUi = true,
    device = "spec:width=400dp,height=800dp,dpi=420"
)
@Composable
fun SplashScreenPreview() {
    DGSAASAppTheme {
        SplashScreen()
    }
}
