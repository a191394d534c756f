/*
 * Holds composable lambdas, each created once as a property of this object, for screens to pass as
 * slot content. The slots cover a white share icon, a white back icon and a banner ad laid out as
 * a lazy list item.
 */
package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.quavara.zereqa.util.AdsManager

object ComposableSingletonsSeriesDetailScreen {
    val shareIcon: @Composable (() -> Unit) = { ->
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null,
            tint = Color.White
        )
    }

    /**
     * The LazyItemScope receiver lets this serve as item content in a lazy list. The spacers and
     * padding leave 40dp above the ad (24 + 16) and 48dp below it (16 + 32).
     */
    val bannerAdItem: @Composable (LazyItemScope.() -> Unit) = { ->
        Spacer(modifier = Modifier.height(24.dp))
        AdsManager.BannerAd(
            Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
            "SERIES"
        )
        Spacer(modifier = Modifier.height(32.dp))
    }

    /**
     * Its null contentDescription makes the icon decorative for accessibility services, so any
     * spoken label must come from the enclosing control.
     */
    val backIcon: @Composable (() -> Unit) = { ->
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = Color.White
        )
    }
}
