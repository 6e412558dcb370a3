/*
 * Implements ITemplatesRepository by passing each call straight to TemplateDao. addTemplate drops
 * the row id that insert returns, and updateTemplate matches rows by primary key.
 */
package info.myapp.allemailaccess.templates.data

import kotlinx.coroutines.flow.Flow

class TemplatesRepository(private val templateDao: TemplateDao) : ITemplatesRepository {

    override suspend fun addTemplate(template: Template) {
        templateDao.insert(template)
    }

    override fun getAllTemplates(): Flow<List<Template>> {
        return templateDao.getAll()
    }

    override suspend fun updateTemplate(template: Template) {
        templateDao.updateNote(template)
    }

    override suspend fun deleteTemplate(id: Int) {
        templateDao.delete(id)
    }

}
