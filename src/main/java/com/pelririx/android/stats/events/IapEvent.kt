package com.pelririx.android.stats.events

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stores one row per order id; the default id 0 lets Room autogenerate the key.
 */
@Entity
data class IapEvent(

    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    @ColumnInfo(name = "order_id")
    val orderId: String = ""
)
