/*
 * Wraps the repository insert as a use case that callers run with function-call syntax from a
 * coroutine.
 */
package info.myapp.allemailaccess.templates.data

class AddTemplateUseCase(private val templateRepository: ITemplatesRepository) {

    suspend operator fun invoke(template: Template) {
        templateRepository.addTemplate(template)
    }

}
