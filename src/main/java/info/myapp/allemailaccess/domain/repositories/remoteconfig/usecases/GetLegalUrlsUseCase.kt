/*
 * Wraps RemoteConfigRepository.getLegalUrls in a use case whose execute returns the repository's
 * answer as is.
 */
package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.LegalUrls
import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

class GetLegalUrlsUseCase(private val remoteConfigRepository: RemoteConfigRepository) {
    /**
     * Null passes straight through, so every caller must handle the case where no legal URLs are
     * available.
     */
    fun execute(): LegalUrls? {
        return remoteConfigRepository.getLegalUrls()
    }
}
