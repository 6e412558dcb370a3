/*
 * Room access to stored in-app purchase events, keyed by order_id, so a purchase can be checked,
 * saved, listed and removed.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelririx.android.stats.events.IapEvent

@Dao
interface IapEventDao {
    /**
     * This lets a caller skip an order that is already stored before inserting it.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM IapEvent WHERE order_id = :orderId)")
    suspend fun existsIapEvent(orderId: String): Boolean

    @Insert
    suspend fun insertIapEvent(iapEvent: IapEvent)

    @Query("SELECT * FROM IapEvent")
    suspend fun getAllIapEvents(): List<IapEvent>

    /**
     * Every row with this order_id is removed; a missing order removes nothing.
     */
    @Query("DELETE FROM IapEvent WHERE order_id = :orderId")
    suspend fun deleteIapEvent(orderId: String)
}
