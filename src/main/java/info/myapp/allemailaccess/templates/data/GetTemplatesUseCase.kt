/*
 * Returns the repository's Flow of all templates unchanged, as a callable use case.
 */
package info.myapp.allemailaccess.templates.data

import kotlinx.coroutines.flow.Flow

class GetTemplatesUseCase(private val templateRepository: ITemplatesRepository) {

    operator fun invoke(): Flow<List<Template>> = templateRepository.getAllTemplates()

}
