/*
 * Draws the frame shared by the auth screens: a white base, a background pattern, a logo and a
 * centred title. The caller's content is then stacked below the title. Each screen in this package
 * passes its title and a ColumnScope lambda. The lambda runs inside a scrolling column, so fields,
 * buttons and messages added by callers line up under the title and scroll together when they
 * outgrow the screen.
 */
package com.jalvolia.android.modules.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvolia.android.R
import com.jalvolia.android.ui.theme.templeAppColorScheme

// Background, logo and title shared by the auth screens (same look as RegistrationScreen)
@Composable
internal fun AuthScreenLayout(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Centres its children over a white fill; the pattern and the column are layered in that
    // order, so the column draws on top.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        // Decorative pattern with no content description, filling the screen and scaled to fit its
        // height, so the sides may be cropped on narrow screens.
        Image(
            painterResource(R.drawable.blue_bg_pattern),
            null,
            Modifier.fillMaxSize(),
            contentScale = ContentScale.FillHeight
        )
        // Padding comes before verticalScroll, so the 32dp margins stay fixed while only the
        // content inside them scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp, vertical = 32.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Logo spans the column width, less 16dp on the top and sides.
            Image(
                painter = painterResource(R.drawable.dg_text_only_white),
                contentDescription = "Dagdusheth Ganapati Logo",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp)
            )

            // Fixed 32dp gaps keep the logo, title and caller content evenly apart on every auth
            // screen.
            Spacer(modifier = Modifier.height(32.dp))

            // Title uses the primary colour at 30sp bold, centred across the full width.
            Text(
                title,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = templeAppColorScheme.primary,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Runs the caller's lambda in this column's scope, so its children inherit the centred
            // horizontal alignment and top arrangement.
            content()
        }
    }
}
