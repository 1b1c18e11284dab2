/*
 * Acts as a javax.inject Provider whose id picks which of twelve view models, ids 0 to 11, get
 * builds; any other id throws AssertionError carrying that id. Each call constructs a new view
 * model, and on every call it invokes the static provide methods over component.apiClient() or the
 * AppComponent helpers to get repositories. The result is cast to T without a runtime check, so
 * the caller must pair each id with its matching type. Id 4 also writes a preference as a side
 * effect of being provided.
 */
package app.ui

import br.cdn.tv.br.stbnative.data.di.AppModule_ProvideAuthRepositoryFactory
import br.cdn.tv.br.stbnative.data.di.AppModule_ProvideDRMRepositoryFactory
import br.cdn.tv.br.stbnative.data.di.AppModule_ProvidePasswordRepositoryFactory
import br.cdn.tv.br.stbnative.data.di.AppModule_ProvideProviderRepositoryFactory
import br.cdn.tv.br.stbnative.data.di.AppModule_ProvideProvidersApiFactory
import br.cdn.tv.br.stbnative.data.di.AppModule_ProvideVodApiFactory
import br.cdn.tv.br.stbnative.data.di.AppModule_ProvideVodRepositoryFactory
import br.cdn.tv.br.stbnative.presentation.ChannelViewModel
import br.cdn.tv.br.stbnative.presentation.MainViewModel
import br.cdn.tv.br.stbnative.presentation.auth.LoginViewModel
import br.cdn.tv.br.stbnative.presentation.auth.searchProviders.ProvidersViewModel
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.epg.EpgViewModel
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmViewModel
import br.cdn.tv.br.stbnative.presentation.drm.DrmViewModel
import br.cdn.tv.br.stbnative.presentation.player.VodViewModel
import br.cdn.tv.br.stbnative.presentation.profile.ProfileViewModel
import br.cdn.tv.br.stbnative.presentation.profile.language.LanguageViewModel
import br.cdn.tv.br.stbnative.presentation.profile.restrictAccess.AdultPasswordViewModel

import dagger.internal.Preconditions

import javax.inject.Provider

/**
 * Creates the view model selected by [id] from the component's bindings.
 */
class ViewModelFactory<T>(val component: AppComponent, val componentHolder: ComponentHolder, val id: Int) : Provider<T> {

    /**
     * Because of erasure, a T that does not match id is not caught here; the ClassCastException
     * appears where the caller uses the result.
     */
    override fun get(): T {
        return when (this.id) {
            0 -> AdultPasswordViewModel(
                AppModule_ProvidePasswordRepositoryFactory.providePasswordRepository(component.apiClient())
            ) as T

            // Channel and category repositories come from AppComponent helpers rather than the
            // module factories.
            1 -> ChannelViewModel(
                AppComponent.channelsRepository(component), AppComponent.categoryRepository(component), component.resourceProviderProvider.get()
            ) as T

            2 -> DrmViewModel(
                AppModule_ProvideDRMRepositoryFactory.provideDRMRepository(component.apiClient()),
                component.sharedPreferencesProvider.get()
            ) as T

            // checkNotNullFromProvides throws if the application context is null.
            3 -> EmailConfirmViewModel(
                AppModule_ProvideAuthRepositoryFactory.provideAuthRepository(component.apiClient()),
                component.applicationContextModule.applicationContext.also { Preconditions.checkNotNullFromProvides(it) }
            ).also {
                // Preferences are assigned after construction and read through componentHolder's
                // appComponent rather than component, so this branch depends on both being set
                // up.
                it.preferences = componentHolder.appComponent.sharedPreferencesProvider.get()
            } as T

            // Each request for this view model sets "inEPG" to true through apply, which commits
            // asynchronously; nothing in this class ever clears the flag.
            4 -> component.sharedPreferencesProvider.get().let { preferences ->
                EpgViewModel().also {
                    val editor = preferences.edit()
                    editor.putBoolean("inEPG", true)
                    editor.apply()
                }
            } as T

            // Ids 5 and 7 take no constructor dependencies.
            5 -> LanguageViewModel() as T
            6 -> LoginViewModel(
                AppModule_ProvideAuthRepositoryFactory.provideAuthRepository(component.apiClient()),
                AppComponent.categoryRepository(component),
                AppComponent.channelsRepository(component)
            ) as T

            7 -> MainViewModel() as T
            // The auth and password repositories are each built from a separate apiClient() call.
            8 -> PlayerViewModel(
                AppComponent.channelsRepository(component),
                AppComponent.categoryRepository(component),
                AppModule_ProvideAuthRepositoryFactory.provideAuthRepository(component.apiClient()),
                AppModule_ProvidePasswordRepositoryFactory.providePasswordRepository(component.apiClient()),
                component.sharedPreferencesProvider.get()
            ) as T

            9 -> ProfileViewModel(
                component.sharedPreferencesProvider.get(),
                component.databaseCleanerProvider.get()
            ) as T

            // Unlike the others, the providers API is built from preferences, the application
            // context and the OkHttpClient, not from apiClient().
            10 -> ProvidersViewModel(
                AppModule_ProvideProviderRepositoryFactory.provideProviderRepository(
                    AppModule_ProvideProvidersApiFactory.provideProvidersApi(
                        component.sharedPreferencesProvider.get(),
                        component.applicationContextModule.applicationContext.also { Preconditions.checkNotNullFromProvides(it) },
                        component.okHttpClientProvider.get()
                    )
                )
            ) as T

            // The VOD API is created over apiClient() first and then wrapped in the VOD
            // repository.
            11 -> VodViewModel(
                AppModule_ProvideVodRepositoryFactory.provideVodRepository(AppModule_ProvideVodApiFactory.provideVodApi(component.apiClient()))
            ) as T

            else -> throw AssertionError(this.id)
        }
    }
}
