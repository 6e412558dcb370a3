/*
 * Forwards an edited template to the repository, which updates the row with the same id.
 */
package info.myapp.allemailaccess.templates.data

class UpdateTemplateUseCase(private val templateRepository: ITemplatesRepository) {

    suspend operator fun invoke(template: Template) {
        templateRepository.updateTemplate(template)
    }

}
