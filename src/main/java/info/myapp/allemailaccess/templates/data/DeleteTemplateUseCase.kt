/*
 * Forwards a template id to the repository delete as a suspending call.
 */
package info.myapp.allemailaccess.templates.data

class DeleteTemplateUseCase(private val templateRepository: ITemplatesRepository) {

    suspend operator fun invoke(id: Int) = templateRepository.deleteTemplate(id)

}
