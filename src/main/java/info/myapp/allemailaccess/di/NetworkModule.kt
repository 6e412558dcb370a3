/*
 * Provides the HTTP stack for the places API as Koin singletons. Gson and OkHttpClient are built
 * on their own. Retrofit combines both with a base URL read from string resources, and
 * PlacesApiService is generated from that Retrofit. Each single is created lazily on first request
 * and then shared. The build functions do not depend on Koin and can be called directly.
 */
package info.myapp.allemailaccess.di

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.reminder.data.remote.api.PlacesApiService
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

private val networkModule: Module = module {
    registerDefinitions(this)
}

fun getNetworkModule(): Module = networkModule

/**
 * Order here does not matter, because resolution is lazy. The first request for PlacesApiService
 * builds Retrofit, which in turn builds OkHttpClient and Gson.
 */
private fun registerDefinitions(module: Module) {
    module.single<Gson> { provideGson() }
    module.single<OkHttpClient> { provideOkHttpClient() }
    module.single<Retrofit> { provideRetrofit() }
    module.single<PlacesApiService> { providePlacesApiService() }
}

private fun Scope.provideGson(): Gson {
    return buildGson()
}

private fun Scope.provideOkHttpClient(): OkHttpClient {
    return buildOkHttpClient()
}


private fun Scope.provideRetrofit(): Retrofit {
    // Retrofit's baseUrl rejects a URL whose path does not end in "/", so the string resource must
    // keep its trailing slash.
    return buildRetrofit(
        okHttpClient = get(),
        url = androidContext().getString(R.string.places_api_base_url),
        gson = get()
    )
}


private fun Scope.providePlacesApiService(): PlacesApiService {
    return buildPlacesApiService(retrofit = get())
}


/**
 * With setLenient, Gson accepts JSON that the strict parser would reject, such as unquoted names.
 */
fun buildGson(): Gson {
    val gsonBuilder = GsonBuilder()
        .setLenient()

    return gsonBuilder.create()
}

/**
 * Level.BODY logs the headers and full body of every request and response, and both the connect
 * and read timeouts are 60 seconds.
 */
fun buildOkHttpClient(): OkHttpClient {
    val httpLoggingInterceptor = HttpLoggingInterceptor()
    httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

    return OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(httpLoggingInterceptor)
        .build()
}

fun buildRetrofit(
    okHttpClient: OkHttpClient,
    url: String,
    gson: Gson
): Retrofit {
    return Retrofit.Builder()
        .baseUrl(url)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}

/**
 * Retrofit.create returns a dynamic proxy that turns each annotated interface method into an HTTP
 * call.
 */
fun buildPlacesApiService(retrofit: Retrofit): PlacesApiService {
    return retrofit.create(PlacesApiService::class.java)
}
