/*
 * Declares Room access to the template table. getAll returns a Flow that emits the full list again
 * after writes.
 */
package info.myapp.allemailaccess.templates.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface TemplateDao {

    @Query("SELECT * FROM template")
    fun getAll(): Flow<List<Template>>

    /**
     * With IGNORE, a row whose id already exists is skipped and Room returns -1 instead of a new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(template: Template): Long

    @Update
    suspend fun updateNote(template: Template)

    @Query("DELETE FROM template WHERE id = :templateID")
    suspend fun delete(templateID: Int)
}
