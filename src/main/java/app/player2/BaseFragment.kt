package app.player2

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.cdn.tv.br.stbnative.App
import javax.inject.Inject
import lifecycle.ViewModelFactories

/**
 * Base of the app.player2 screens: preferences come from the app component before onCreate,
 * and view models are built through the app's factory.
 */
open class BaseFragment : Fragment() {

    @Inject
    lateinit var pref: SharedPreferences

    /**
     * Injection runs in onAttach, so pref is set before onCreate and before any view model is
     * built.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireContext().applicationContext as App).componentHolder.appComponent.inject(this)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactories.create(this, super.defaultViewModelProviderFactory)
}
