/*
 * Builds the app's shared objects by hand. The preferences, database, HTTP client, base URL
 * manager and both repositories are created lazily on first use and reused after that, and the
 * Provider fields hand them out. The reflective inject walks a target's class chain and fills each
 * @Inject field according to its declared type.
 */
package app.ui

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.data.database.DatabaseCleaner
import br.cdn.tv.br.stbnative.data.di.DatabaseModule_ProvideCategoriesDaoFactory
import br.cdn.tv.br.stbnative.data.di.DatabaseModule_ProvideChannelDaoFactory
import br.cdn.tv.br.stbnative.data.di.DatabaseModule_ProvideDatabaseFactory
import br.cdn.tv.br.stbnative.data.di.FragmentEntryPoint
import br.cdn.tv.br.stbnative.data.di.NetworkModule_ProvideOkHttpClientFactory
import br.cdn.tv.br.stbnative.data.di.NetworkModule_ProvideRetrofitFactory
import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager
import br.cdn.tv.br.stbnative.data.remote.ChannelApi
import br.cdn.tv.br.stbnative.data.repository.CategoryRepository
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.utils.ResourceProvider
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Inject
import javax.inject.Provider
import retrofit2.Retrofit

/**
 * The application's component: the singletons and the providers that ViewModelFactory and the
 * injected fields use.
 */
class AppComponent(val applicationContextModule: Application) : GeneratedComponent, FragmentEntryPoint {
    private val preferences by lazy { PreferenceManager.getDefaultSharedPreferences(applicationContextModule) }
    private val database by lazy { DatabaseModule_ProvideDatabaseFactory.provideDatabase(applicationContextModule) }
    private val okHttpClient by lazy { NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient() }
    /**
     * One BaseUrlManager is shared by apiClient, the channels repository and injected fields.
     */
    val baseUrlManager by lazy { BaseUrlManager(applicationContextModule) }
    private val channelsRepository by lazy {
        ChannelsRepository(apiClient().create(ChannelApi::class.java), DatabaseModule_ProvideChannelDaoFactory.provideChannelDao(database))
    }
    private val categoryRepository by lazy { CategoryRepository(DatabaseModule_ProvideCategoriesDaoFactory.provideCategoriesDao(database)) }

    /**
     * The preferences and HTTP client providers return the single lazy instance; the
     * ResourceProvider and DatabaseCleaner providers make a new object on each get, over the
     * shared application and database.
     */
    val sharedPreferencesProvider = Provider<SharedPreferences> { preferences }
    val resourceProviderProvider = Provider { ResourceProvider(applicationContextModule) }
    val databaseCleanerProvider = Provider { DatabaseCleaner(database) }
    val okHttpClientProvider = Provider { okHttpClient }

    /** A Retrofit client on the current base URL. */
    fun apiClient(): Retrofit = NetworkModule_ProvideRetrofitFactory.provideRetrofit(baseUrlManager, okHttpClient)

    /** Sets each @Inject field of [target] (and its superclasses) from this component, by type. */
    fun inject(target: Any) {
        // Walking from the runtime class up through each superclass means fields declared in base
        // classes, such as a base fragment's pref, are filled too.
        var type: Class<*>? = target.javaClass
        while (type != null) {
            for (field in type.declaredFields) {
                if (!field.isAnnotationPresent(Inject::class.java)) continue
                // isAccessible lets private fields and lateinit backing fields be set.
                field.isAccessible = true
                // Every @Inject field whose type is neither BaseUrlManager nor ChannelsRepository
                // receives the preferences, so any other injected field must be of a type that
                // accepts SharedPreferences.
                field.set(target, when (field.type) {
                    BaseUrlManager::class.java -> baseUrlManager
                    ChannelsRepository::class.java -> channelsRepository
                    else -> preferences
                })
            }
            type = type.superclass
        }
    }

    /**
     * The LoginActivity entry point uses the same reflective injection.
     */
    override fun inject(activity: LoginActivity) = inject(activity as Any)

    /**
     * Static accessors let outside code reach the private lazy repositories of a given component.
     */
    companion object {
        @JvmStatic
        fun channelsRepository(component: AppComponent) = component.channelsRepository

        @JvmStatic
        fun categoryRepository(component: AppComponent) = component.categoryRepository
    }
}
