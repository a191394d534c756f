/*
 * Exposes saved videos as a cold flow; each collector triggers a fresh repository query and
 * receives one list, with no later updates.
 */
package com.quavara.zereqa.ui.profile

import androidx.lifecycle.ViewModel
import com.quavara.zereqa.data.local.SavedVideoEntity
import com.quavara.zereqa.domain.repository.YouTubeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

@HiltViewModel
class SavedVideosViewModel @Inject constructor(
    private val repository: YouTubeRepository
) : ViewModel() {
    val savedVideos: Flow<List<SavedVideoEntity>> = flow {
        emit(repository.getSavedVideos())
    }
}
