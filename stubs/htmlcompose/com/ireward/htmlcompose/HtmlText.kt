// STAND-IN for com.ireward.htmlcompose.HtmlText (the compose-html library, which no registry reachable here serves):
// renders the HTML's text with its bold, italic and links; only the parameters the app calls.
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
