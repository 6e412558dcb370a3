/*
 * Declares remote config access: start a fetch, and read legal URLs, which may be null.
 */
package info.myapp.allemailaccess.domain.repositories.remoteconfig

interface RemoteConfigRepository{
    fun fetchRemoteConfigData()
    fun getLegalUrls():LegalUrls?
}
