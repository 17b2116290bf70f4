/*
 * Compose screen for linking candidate numbers between two sudoku cells, with every user action
 * forwarded to LinkViewModel. LinkComposable places a link-type picker (LinkSelect), a colour
 * picker (ColorSelect), a candidate grid for each of firstPos and secondPos (NumberGrid built on
 * SmallGrid), and between them the links stored in model.linkInfo that join those two positions.
 * Links are drawn with DrawLine as a red arrow, solid for strong links and dashed for weak ones.
 * AutoText shrinks its font until the text fits a width, and MyApplicationTheme rescales density
 * to the screen width.
 */
package com.fendebex.sudoku.compose

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fendebex.common.getBit
import com.fendebex.sudoku.R

@Composable
fun LinkComposable(model: LinkViewModel = viewModel()) {
    // Fixed row width of 7 * 50 + 60 = 410 dp.
    Row(Modifier.width((7 * 50 + 60).dp)) {
        LinkSelect { model.onOption(it) }
        ColorSelect { model.onColor(it) }
        Spacer(Modifier.width(15.dp))
        Column() {
            NumberGrid(model.firstPos, model, from = true)
            Text("From:" + model.rc(model.firstPos), fontSize = 15.sp, maxLines = 1)
        }
        Column(Modifier.size(50.dp, 90.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // Keys are colon-separated, with at least four parts: first position, second position,
            // and the from and to numbers handed to Link. Sorting is by key string, so "10:..."
            // comes before "2:...". Only links whose first two parts equal firstPos and secondPos
            // are shown.
            for ((key, v) in model.linkInfo.toSortedMap()) {
                val arr = key.split(":")
                if (arr[0].toInt() != model.firstPos || arr[1].toInt() != model.secondPos) continue
                Link(arr[2].toInt(), arr[3].toInt(), v) { model.onLink(key) }
            }
        }
        Column() {
            NumberGrid(model.secondPos, model, from = false)
            Text("To:" + model.rc(model.secondPos), fontSize = 15.sp, maxLines = 1)
        }
    }
}

@Composable
fun Link(from: Int, to: Int, type: String, onClick: () -> Unit) {
    Row(Modifier
        .width(48.dp)
        .clickable { onClick() }, verticalAlignment = Alignment.CenterVertically) {
        Text(from.toString(), fontSize = 12.sp)
        // Any type other than "Strong" or "Weak" shows only the numbers, with no line.
        if (type == "Strong") {
            DrawLine(false, dpSize = DpSize(32.dp, 5.dp))
        } else if (type == "Weak") {
            DrawLine(true, dpSize = DpSize(32.dp, 5.dp))
        }
        // A to value of 0 or less hides the second number, so the link shows as a single number.
        if (to > 0) {
            Text(to.toString(), fontSize = 12.sp)
        }
    }
}

@Composable
fun NumberGrid(pos: Int, data: LinkViewModel, from: Boolean) {
    val modifier = Modifier
        .width(30.dp)
        .height(30.dp)
    SmallGrid(
        data.r, data.c,
        Modifier
            .background(Color(0xFF5FBFE7))
    ) { i ->
        val v = i + 1
        // A negative pos leaves the whole grid as spacers. Grid index i maps to candidate v = i +
        // 1, so candidates run from 1 to r * c.
        if (pos >= 0 && data.potential[pos].getBit(v)) {
            // colorInfo is indexed by the candidate itself rather than by i, so each inner array
            // must be longer than r * c.
            CenterTextButton(v.toString(), modifier, data.colorInfo[pos][v]) { data.onNumber(pos, v, from) }
        } else {
            Spacer(modifier)
        }
    }
}

@Composable
fun SmallGrid(r: Int, c: Int, modifier: Modifier = Modifier, content: @Composable ColumnScope.(Int) -> Unit) {
    Column(modifier) {
        for (j in 0 until r) {
            Row {
                for (k in 0 until c) {
                    Column {
                        // Row-major index: with r = 3 and c = 3, row 1 column 2 gives i = 5, which
                        // NumberGrid shows as candidate 6.
                        val i = j * c + k
                        content(i)
                    }
                }
            }
        }
    }
}

@Composable
fun ColorSelect(onColor: (Color) -> Unit) {
    val colors = arrayOf(
        Color(0xFFFF8A77),
        Color.Green,
        Color.Cyan,
        Color(185, 167, 242)
    )
    // The highlight is kept locally and starts on the first colour. onColor fires only on a click,
    // so the model's starting colour is set independently.
    var colorSelected by remember { mutableStateOf(colors[0]) }
    SmallGrid(4, 1) { i ->
        Box(
            Modifier
                .size(30.dp)
                .padding(1.dp)
                .clip(RectangleShape)
                .background(colors[i])
                .clickable {
                    colorSelected = colors[i]
                    onColor(colors[i])
                }
                .border(
                    if (colorSelected == colors[i]) 1.dp else -1.dp,
                    Color.Black
                )
        )
    }
}

@Composable
fun LinkSelect(onOption: (String) -> Unit = {}) {
    val radioOptions = listOf("Strong", "Weak", "Note", "Cell")
    val radioOptionStrs =
        listOf(R.string.link_strong, R.string.link_weak, R.string.link_note, R.string.link_cell)
    // Starts on "Strong", but onOption is not called until a button is clicked.
    var radioSelected by remember { mutableStateOf(radioOptions[0]) }
    fun radioClickText(text: String) {
        radioSelected = text
        onOption(radioSelected)
    }

    Column(Modifier.padding(0.dp).width(120.dp), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        // The first two options get a red sample line: one 40 dp bar for Strong, and two 16 dp
        // bars with an 8 dp gap for Weak.
        radioOptions.take(2).forEach { text ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = (text == radioSelected),
                    onClick = { radioClickText(text) },
                    modifier = Modifier.size(30.dp)
                )
                if (text == "Strong") {
                    Divider(Modifier.width(40.dp), 8.dp, Color.Red)
                } else if (text == "Weak") {
                    Divider(Modifier.width(16.dp), 8.dp, Color.Red)
                    Spacer(Modifier.width(8.dp))
                    Divider(Modifier.width(16.dp), 8.dp, Color.Red)
                }
                Text(
                    stringResource(radioOptionStrs[radioOptions.indexOf(text)]),
                    Modifier.padding(start = 6.dp),
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // Note and Cell are listed without a sample line.
        radioOptions.takeLast(2).forEach { text ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = (text == radioSelected),
                    onClick = { radioClickText(text) },
                    modifier = Modifier.size(30.dp)
                )
                Text(
                    stringResource(radioOptionStrs[radioOptions.indexOf(text)]),
                    Modifier.padding(start = 0.dp),
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

@Composable
fun CenterTextButton(text: String, modifier: Modifier, textBg: Color, onClick: () -> Unit) {
    TextButton(
        onClick = onClick,
        modifier = modifier,
        contentPadding = PaddingValues(0.dp)
    ) {
        // The Text reuses the button's 30 by 30 dp modifier, so textBg fills the whole cell
        // instead of only the glyph.
        Text(
            text,
            modifier.background(textBg),
            color = Color.Black,
            fontSize = 25.sp,
            textAlign = TextAlign.Center,
            style = LocalTextStyle.current.merge(
                TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        )
    }
}

@Composable
fun DrawLine(dash: Boolean = true, dpSize: DpSize = DpSize(100.dp, 20.dp)) {
    Box(Modifier.size(dpSize.width, dpSize.height)) {
        Canvas(
            modifier = Modifier
        ) {
            // Geometry comes from dpSize converted to pixels, not from the Canvas's measured size.
            val size = dpSize.toSize()
            val y = size.height / 2f
            val path = if (dash) {
                // Dash length is width / 3 and the gap is width / 20; at 32 dp that is about 10.7
                // dp on and 1.6 dp off.
                PathEffect.dashPathEffect(
                    floatArrayOf(size.width / 3f, size.width / 20),
                    0f
                )
            } else {
                null
            }

            // The stroke is height / 3 thick and stops height / 3 short of the right edge, so the
            // arrowhead covers its end.
            drawLine(
                color = Color.Red,
                start = Offset(0f, y),
                end = Offset(0f + size.width - size.height / 3f, y),
                strokeWidth = size.height / 3f,
                pathEffect = path
            )

            // The arrowhead is a triangle from (w - h/2, 0) to (w, h/2) to (w - h/2, h); for 32 by
            // 5 dp it is 2.5 dp deep.
            val path2 = Path()
            path2.moveTo(0f + size.width - size.height / 2f, 0f)
            path2.lineTo(0f + size.width, y)
            path2.lineTo(0f + size.width - size.height / 2f, size.height)

            drawPath(path2, Color.Red)
        }
    }
}

@Composable
fun AutoText(text: String, width: Dp, fixSize: TextUnit? = null) {
    val textDefaultStyle = MaterialTheme.typography.bodyLarge
    var textStyle by remember { mutableStateOf(textDefaultStyle) }
    // With a fixed size the text is drawn at once; otherwise it stays hidden until a layout fits
    // the width.
    var readyToDraw by remember { mutableStateOf(fixSize != null) }
    // This runs on every recomposition, so fixSize always overrides the font size.
    fixSize?.let { textStyle = textStyle.copy(fontSize = it) }

    Text(text, Modifier
        .width(width)
        .drawWithContent { if (readyToDraw) drawContent() },
        maxLines = 1,
        style = textStyle,
        onTextLayout = { textLayoutResult ->
            if (fixSize == null && textLayoutResult.didOverflowWidth) {
                // Each overflowing layout shrinks the font by 5% and triggers another layout, for
                // example 16 sp to 15.2 sp to 14.44 sp. Drawing begins on the first layout that
                // fits.
                textStyle = textStyle.copy(fontSize = textStyle.fontSize * 0.95)
            } else {
                readyToDraw = true
            }
        })
}

@Composable
fun MyApplicationTheme(
    content: @Composable () -> Unit
) {
    // The user's font scale is kept, so text still follows the system setting on top of the
    // width-based density.
    val fontScale = LocalDensity.current.fontScale
    // widthPixels is in pixels, so width / 420 gives pixels per dp; a 1080 px wide screen gets
    // about 2.57.
    val width = LocalContext.current.resources.displayMetrics.widthPixels
    MaterialTheme {
        // Scale density so that the screen width maps to 420 dp
        CompositionLocalProvider(
            LocalDensity provides Density(width / 420f, fontScale),
            content = { content() }
        )
    }
}
