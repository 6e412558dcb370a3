/*
 * Turns a third-party provider into an enabled flag. Four providers read a boolean from Firebase
 * Remote Config, and the other four are fixed to false. Instances can be created only through
 * getConfig, which reads the values currently active in the FirebaseRemoteConfig singleton.
 */
package info.myapp.allemailaccess.helper

import com.calldorado.optin.ThirdPartyConstants
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FirebaseRemoteConfigsDatapartners private constructor(val enabled:Boolean) {

    companion object {
        //Field names for remote config data
        private const val OS_ENABLE = "os_enable"
        /**
         * Key that is read for the ELNEZO provider.
         */
        private const val CU_ENABLE = "cu_enabled"
        private const val OUTLOGIC_ENABLE = "outlogic_enable"
        private const val CELL_REBEL_ENABLE = "cellrebel_enable"

        fun getConfig(thirdPartyProvider: ThirdPartyConstants.Providers): FirebaseRemoteConfigsDatapartners {
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

            // This when has no else branch, so the compiler requires every Providers value to be
            // listed; adding a new value means mapping it here.
            return when (thirdPartyProvider) {
                // getBoolean returns false when the key has neither an active nor a default value.
                ThirdPartyConstants.Providers.OPEN_SIGNAL -> FirebaseRemoteConfigsDatapartners(firebaseRemoteConfig.getBoolean(OS_ENABLE))
                ThirdPartyConstants.Providers.ELNEZO -> FirebaseRemoteConfigsDatapartners(firebaseRemoteConfig.getBoolean(CU_ENABLE))
                ThirdPartyConstants.Providers.OUTLOGIC -> FirebaseRemoteConfigsDatapartners(firebaseRemoteConfig.getBoolean(OUTLOGIC_ENABLE))
                ThirdPartyConstants.Providers.CELLREBEL -> FirebaseRemoteConfigsDatapartners(firebaseRemoteConfig.getBoolean(CELL_REBEL_ENABLE))
                // OOKLA, TUTELA, P3 and TENJIN are always disabled, whatever remote config holds.
                ThirdPartyConstants.Providers.OOKLA -> FirebaseRemoteConfigsDatapartners(false)
                ThirdPartyConstants.Providers.TUTELA -> FirebaseRemoteConfigsDatapartners(false)
                ThirdPartyConstants.Providers.P3 -> FirebaseRemoteConfigsDatapartners(false)
                ThirdPartyConstants.Providers.TENJIN -> FirebaseRemoteConfigsDatapartners(false)
            }
        }
    }
}
