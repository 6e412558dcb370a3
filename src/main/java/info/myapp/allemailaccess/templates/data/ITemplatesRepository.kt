/*
 * Abstracts template storage as suspending writes plus a Flow of the full list for observers.
 */
package info.myapp.allemailaccess.templates.data

import kotlinx.coroutines.flow.Flow

interface ITemplatesRepository {

    suspend fun addTemplate(template: Template)

    fun getAllTemplates(): Flow<List<Template>>

    suspend fun updateTemplate(template: Template)

    suspend fun deleteTemplate(id: Int)
}
