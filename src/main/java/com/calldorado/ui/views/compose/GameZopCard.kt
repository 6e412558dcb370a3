/*
 * Draws the card as a full-width box, 100dp tall, with three layers: a row of images, a label in
 * the top-left corner, and an "Ad" badge in the top-right corner. Children of a Box draw in order,
 * so the label and badge are painted over the images. Colors come in as packed ARGB ints and are
 * turned into Compose colors with Color(Int). The callback is the only way the card reports taps.
 */
package com.calldorado.ui.views.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Clickable row of game images with a "Play Free Games" label and an ad badge
 */
@Composable
fun GameZopCard(
    drawableIds: List<Int>,
    textColor: Int,
    backgroundColor: Int,
    onClick: () -> Unit
) {
    // The click modifier sits on the outer box, so the whole 100dp area is the tap target rather
    // than any single image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Images row
        Row(
            verticalAlignment = Alignment.Top
        ) {
            // Each image has weight 1f, so the width is split evenly: with four ids on a 360dp
            // screen, each slot is 90dp and the image is 76dp after 7dp of padding on each side.
            // An empty list draws no images, only the label and badge.
            drawableIds.forEach { drawableId ->
                Image(
                    painter = painterResource(id = drawableId),
                    contentDescription = "",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .weight(1f)
                        .padding(7.dp)
                        .clip(RoundedCornerShape(5.dp))
                )
            }
        }

        // Text overlay
        Card(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(top = 2.dp, start = 2.dp),
            shape = RoundedCornerShape(5.dp),
            colors = CardDefaults.cardColors(containerColor = Color(backgroundColor))
        ) {
            // Aligned first and padded after, so the label card sits 2dp in from the box's
            // top-left corner.
            Text(
                text = "Play Free Games",
                modifier = Modifier.padding(start = 3.dp, end = 3.dp, top = 1.dp, bottom = 1.dp),
                color = Color(textColor),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Ad badge
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 5.dp, end = 5.dp)
                .background(Color(android.graphics.Color.parseColor("#fcb41c")), shape = RoundedCornerShape(2.dp))
                .width(21.dp)
                .height(15.dp)
        ) {
            // Turning off font padding removes the extra space above and below the glyphs, so the
            // 12sp text can center inside the 15dp badge. The badge's padding comes before its
            // background, so the 5dp margin stays clear and only the 21x15dp area is filled.
            Text(
                text = "Ad",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.align(Alignment.Center),
                style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
            )
        }
    }
}
