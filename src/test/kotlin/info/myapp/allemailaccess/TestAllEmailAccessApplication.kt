package info.myapp.allemailaccess

import org.koin.core.context.stopKoin

/**
 * Robolectric creates the app anew for every test in one JVM, where a device starts a new process:
 * Koin's process-wide context is stopped first, then the app's own onCreate runs unchanged.
 */
class TestAllEmailAccessApplication : AllEmailAccessApplication() {
    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
