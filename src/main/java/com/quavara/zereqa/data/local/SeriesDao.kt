/*
 * Room interface for series_history, one row per series keyed by id. It offers a lookup by id,
 * replacing inserts, a newest-first Flow, deletion by id, and a narrow update that changes only
 * the last watched episode and leaves the other columns as stored.
 */
package com.quavara.zereqa.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SeriesDao {
    /**
     * Returns null when no row has this id; id is the primary key, so there is at most one match.
     */
    @Query("SELECT * FROM series_history WHERE id = :id")
    suspend fun getSeriesById(id: String): SeriesEntity?

    /**
     * A series with an existing id replaces the stored row entirely.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSeries(series: SeriesEntity)

    /**
     * Newest first, the same order as the Firestore series query.
     */
    @Query("SELECT * FROM series_history ORDER BY timestamp DESC")
    fun getAllSeries(): Flow<List<SeriesEntity>>

    /**
     * Removes at most one row; deleting an unknown id changes nothing.
     */
    @Query("DELETE FROM series_history WHERE id = :seriesId")
    suspend fun deleteSeries(seriesId: String)

    /**
     * Only touches an existing row; an unknown seriesId writes nothing.
     */
    @Query("UPDATE series_history SET lastWatchedEpisodeId = :videoId WHERE id = :seriesId")
    suspend fun updateLastWatchedEpisode(seriesId: String, videoId: String)
}
