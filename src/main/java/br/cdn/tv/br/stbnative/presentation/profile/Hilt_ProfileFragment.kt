package br.cdn.tv.br.stbnative.presentation.profile

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import br.cdn.tv.br.stbnative.App
import lifecycle.ViewModelFactories

/**
 * Base for the profile screens: sets their @Inject fields from the app component once attached,
 * and builds their view models through the app's factory.
 */
abstract class Hilt_ProfileFragment : Fragment() {
    /**
     * Injects after super.onAttach, so subclass fields are set before their onCreate and
     * onCreateView run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireContext().applicationContext as App).componentHolder.appComponent.inject(this)
    }

    /**
     * Subclass view models are built through ViewModelFactories.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactories.create(this, super.defaultViewModelProviderFactory)
}
