package com.quavara.zereqa.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A reported comment or video; id is the Firestore document id of the report. timestamp defaults
 * to construction time in epoch milliseconds.
 */
@Entity(tableName = "reports")
data class ReportEntity(
    @PrimaryKey val id: String,
    val targetId: String,
    val type: String,
    val reason: String,
    val timestamp: Long = System.currentTimeMillis()
)
