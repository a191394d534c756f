/*
 * Orders videos by ascending episode number; compareValues ranks a null value before non-null
 * ones.
 */
package com.quavara.zereqa.ui.shorts

import com.quavara.zereqa.data.local.VideoEntity

private class EpisodeNumberComparator : Comparator<VideoEntity> {
    override fun compare(a: VideoEntity, b: VideoEntity): Int {
        return compareValues(a.episodeNumber, b.episodeNumber)
    }
}
