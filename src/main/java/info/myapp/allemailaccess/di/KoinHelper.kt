/*
 * Starts the app's global Koin container with the application context and the six modules, so that
 * later get or inject calls can resolve their definitions.
 */
package info.myapp.allemailaccess.di

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

class KoinHelper {
    companion object {
        /**
         * Koin allows startKoin only once per process, and a second call throws, so this must run
         * a single time, for example from the Application.
         */
        fun start(app: Application) {
            startKoin {
                configureKoin(app, this)
            }
        }

        private fun configureKoin(app: Application, koinApplication: KoinApplication) {

            with(koinApplication) {

                // Modules that call androidContext() receive this application context.
                androidContext(app.applicationContext)
                modules(
                    getModule(),
                    getDataModule(),
                    getUseCaseModule(),
                    viewModelModule,
                    getNetworkModule(),
                    sharedPrefModule,
                )
            }
        }
    }
}
