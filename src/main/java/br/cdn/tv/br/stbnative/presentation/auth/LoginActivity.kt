/*
 * Login screen. The button passes the trimmed e-mail and the password to LoginViewModel.login. Two
 * coroutines started in onCreate run observeProviders and startLogin against this activity.
 * Tapping the domain text or the error text opens SearchProvidersActivity through
 * providerLauncher, whose result goes to ForwardingListener. showMessage and resetState are static
 * helpers that take the activity as an argument.
 */
package br.cdn.tv.br.stbnative.presentation.auth

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.adapters.ForwardingListener
import app.login.observeProviders
import app.login.startLogin
import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager
import br.cdn.tv.br.stbnative.presentation.ChannelViewModel
import br.cdn.tv.br.stbnative.presentation.auth.searchProviders.ProvidersViewModel
import br.cdn.tv.br.stbnative.presentation.auth.searchProviders.SearchProvidersActivity
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import databinding.LoginBinding
import kotlinx.coroutines.launch
import javax.inject.Inject

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity() {

    @Inject lateinit var pref: SharedPreferences
    @Inject lateinit var baseUrlManager: BaseUrlManager

    lateinit var binding: LoginBinding
    val tag = "LoginActivity"

    private val viewModel: LoginViewModel by viewModels()
    /**
     * Both view models are exposed as unresolved Lazy objects and are created on the first read of
     * value.
     */
    val channelViewModelLazy: Lazy<ChannelViewModel> = viewModels()
    val providersViewModelLazy: Lazy<ProvidersViewModel> = viewModels()

    // SearchProvidersActivity answers 607 with the chosen provider; ForwardingListener stores it
    private val providerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ForwardingListener(this, 0)
    )

    fun loginViewModel(): LoginViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both coroutines run side by side in lifecycleScope, with no order between them, and are
        // cancelled when the activity is destroyed.
        lifecycleScope.launch { observeProviders() }
        lifecycleScope.launch { startLogin() }

        binding.domainText.setOnClickListener { openProviders() }
        binding.errorText.setOnClickListener { openProviders() }
        binding.loginButton.setOnClickListener {
            // Only the e-mail is trimmed; spaces in the password are sent as typed.
            viewModel.login(binding.editText.text.toString().trim(), binding.passwordText.text.toString())
        }
    }

    private fun openProviders() {
        providerLauncher.launch(Intent(this, SearchProvidersActivity::class.java))
    }

    companion object {
        /**
         * The message shows on root for Snackbar.LENGTH_LONG.
         */
        fun showMessage(activity: LoginActivity, root: ConstraintLayout, message: String) {
            Snackbar.make(root, message, Snackbar.LENGTH_LONG).show()
        }

        // Gives the form back after a failed login
        fun resetState(activity: LoginActivity) {
            activity.binding.progressBar.visibility = View.GONE
            activity.binding.loginButton.visibility = View.VISIBLE
            // Focus returns to the e-mail field, so the user can type the credentials again with
            // the remote.
            activity.binding.editText.requestFocus()
        }
    }
}
