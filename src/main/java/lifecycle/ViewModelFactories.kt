/*
 * Makes a ViewModelProvider.Factory that maps a view-model class to its position in a fixed list
 * of simple names and builds it through ViewModelFactory with the application's component holder.
 * Classes whose simple name is not listed go to the delegate. Activities and fragments both reach
 * the same private builder through the application.
 */
package lifecycle

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.ui.ViewModelFactory
import br.cdn.tv.br.stbnative.App

/**
 * Builds the app's view models through ViewModelFactory with their id, and hands any other class on
 * to the delegate factory.
 */
object ViewModelFactories {
    // ViewModelFactory's ids, in order.
    private val ids = listOf(
        "AdultPasswordViewModel", "ChannelViewModel", "DrmViewModel", "EmailConfirmViewModel", "EpgViewModel",
        "LanguageViewModel", "LoginViewModel", "MainViewModel", "PlayerViewModel", "ProfileViewModel",
        "ProvidersViewModel", "VodViewModel"
    )

    @JvmStatic
    fun create(activity: ComponentActivity, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        create(activity.application, delegate)

    /**
     * requireActivity throws when the fragment is detached.
     */
    @JvmStatic
    fun create(fragment: Fragment, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        create(fragment.requireActivity().application, delegate)

    private fun create(application: Application, delegate: ViewModelProvider.Factory) = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // The index is the id: ProfileViewModel gives 9, and a class missing from the list
            // gives -1.
            val id = ids.indexOf(modelClass.simpleName)
            if (id < 0) return delegate.create(modelClass, extras)
            // The cast requires the application to be App.
            val holder = (application as App).componentHolder
            return ViewModelFactory<T>(holder.appComponent, holder, id).get()
        }
    }
}
