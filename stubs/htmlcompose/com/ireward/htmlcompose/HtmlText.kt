// Stand-in for com.ireward.htmlcompose.HtmlText (github.com/ireward/compose-html, published on JitPack, which this
// build cannot reach): renders the HTML's text with its bold, italic and links; only the parameters the app calls.
package com.ireward.htmlcompose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.fromHtml

@Composable
fun HtmlText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
) {
    Text(
        text = remember(text) { AnnotatedString.fromHtml(text) },
        modifier = modifier,
        style = style
    )
}
