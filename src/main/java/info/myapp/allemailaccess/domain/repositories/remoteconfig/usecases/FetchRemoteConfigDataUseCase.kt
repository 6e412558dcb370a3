/*
 * Wraps RemoteConfigRepository.fetchRemoteConfigData in a use case whose execute forwards the call
 * unchanged and returns nothing.
 */
package info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases

import info.myapp.allemailaccess.domain.repositories.remoteconfig.RemoteConfigRepository

class FetchRemoteConfigDataUseCase(private val repository: RemoteConfigRepository) {
    fun execute(){
        repository.fetchRemoteConfigData()
    }
}
