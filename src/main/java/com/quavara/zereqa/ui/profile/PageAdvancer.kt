/*
 * Animates the pager one page past its current page when invoked, suspending until that scroll
 * animation completes.
 */
package com.quavara.zereqa.ui.profile

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

class PageAdvancer(private val pagerState: PagerState) {
    suspend operator fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(pagerState.currentPage + 1)
    }
}
