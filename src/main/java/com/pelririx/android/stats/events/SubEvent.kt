package com.pelririx.android.stats.events

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per stored subscription event; the generated id is the key, so the same orderId can
 * appear in more than one row.
 */
@Entity
data class SubEvent(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "order_id") val orderId: String = "",
    @ColumnInfo(name = "renew_count") val renewCount: Int = 0
)
