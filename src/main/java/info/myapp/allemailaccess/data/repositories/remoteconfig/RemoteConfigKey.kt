/*
 * Names the remote configuration keys as singleton objects of a sealed class, each holding its key
 * string privately.
 */
package info.myapp.allemailaccess.data.repositories.remoteconfig

/**
 * Keys of values in the remote configuration.
 */
sealed class RemoteConfigKey(private val key: String) {
    object CMPenabled : RemoteConfigKey("cmp_enabled")

    object HideCMPForUpdatingUsers : RemoteConfigKey("cmp_hide_for_banked_users")

    object ShowCMPAfterOptin : RemoteConfigKey("cmp_show_after_optin")
}
