/*
 * Registers with Koin a private preferences file and two helpers, each created once and shared by
 * every injection.
 */
package info.myapp.allemailaccess.di

import android.content.Context
import android.content.SharedPreferences
import info.myapp.allemailaccess.logpoints.LogPointsHelper
import info.myapp.allemailaccess.reminder.sp.SharedPreferenceHelper
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val sharedPrefModule = module {

    single<SharedPreferences> {
        // The application context keeps this singleton from holding an activity.
        androidContext().applicationContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
    }


    single {
        // get() lets Koin supply the constructor argument by its type.
        LogPointsHelper(get())
    }

    single {
        SharedPreferenceHelper(get())
    }

}
