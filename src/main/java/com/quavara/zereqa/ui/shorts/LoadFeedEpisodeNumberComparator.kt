/*
 * Sorts videos by episode number, lowest first, with compareValues placing any null first.
 */
package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.data.local.VideoEntity

private class LoadFeedEpisodeNumberComparator : Comparator<VideoEntity> {
    override fun compare(a: VideoEntity, b: VideoEntity): Int {
        return compareValues(a.episodeNumber, b.episodeNumber)
    }
}
