/*
 * Room access to subscription events keyed by order_id. A caller can look up one event, check that
 * it exists, insert it, change its renewal count, list all events or delete one.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.pelririx.android.stats.events.SubEvent

@Dao
interface SubEventDao {
    /**
     * A null orderId never matches, because in SQL order_id = NULL is not true, so the result is
     * null.
     */
    @Query("SELECT * FROM SubEvent WHERE order_id = :orderId LIMIT 1")
    suspend fun getSubEvent(orderId: String?): SubEvent?

    @Query("SELECT EXISTS (SELECT 1 FROM SubEvent WHERE order_id = :orderId)")
    suspend fun existsSubEvent(orderId: String): Boolean

    @Insert
    suspend fun insertSubEvent(subEvent: SubEvent)

    /**
     * Only renew_count is changed. With no matching order, nothing is updated and no row is
     * created.
     */
    @Query("UPDATE SubEvent SET renew_count = :renewCount WHERE order_id = :orderId")
    suspend fun updateSubEvent(orderId: String, renewCount: Int)

    @Query("DELETE FROM SubEvent WHERE order_id = :orderId")
    suspend fun deleteSubEvent(orderId: String)

    @Query("SELECT * FROM SubEvent")
    suspend fun getAllSubEvents(): List<SubEvent>
}
