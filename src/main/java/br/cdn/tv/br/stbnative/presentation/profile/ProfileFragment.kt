/*
 * Shows the signed-in user's name and a logout button, which is hidden when the NO_LOGOUT setting
 * reads as true. Logout flows from a confirmation dialog to setUpConfiguration on the main thread,
 * then to a background coroutine that calls the auth service and clears the database. That
 * coroutine then calls clearSession, which switches back to the main thread to clear the session
 * and cache and restart MainActivity in a new task. The back button finishes the activity instead
 * of popping the fragment.
 */
package br.cdn.tv.br.stbnative.presentation.profile

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.OptIn
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import app.login.AuthService
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import dagger.hilt.android.AndroidEntryPoint
import dialog.ConfirmDialog
import dialog.ConfirmListener
import databinding.ProfileBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import javax.inject.Inject

@AndroidEntryPoint
class ProfileFragment : Hilt_ProfileFragment() {

    private val viewModel: ProfileViewModel by viewModels()
    /**
     * Assigned in onCreateView, so it must not be read before the view is inflated.
     */
    private lateinit var binding: ProfileBinding
    /**
     * Built in setListeners from the same preferences that are injected into pref.
     */
    private lateinit var config: Config
    @Inject lateinit var pref: SharedPreferences

    private fun clearAppCache() {
        val cacheDir = requireActivity().cacheDir
        if (cacheDir.isDirectory) {
            // listFiles returns null on an I/O error, which leaves the cache untouched.
            val files = cacheDir.listFiles()
            if (files != null) {
                for (file in files) {
                    // Deletes the entry and everything below it, children first
                    file.walkBottomUp().fold(true) { all, each -> (each.delete() || !each.exists()) && all }
                }
            }
        }
    }

    @OptIn(UnstableApi::class)
    private suspend fun clearSession(){
        // Called from the IO coroutine in dialogLogout, so it moves to the main thread before
        // starting and finishing activities.
        withContext(Dispatchers.Main) {
            viewModel.clearSession()
            clearAppCache()
            val intent = Intent(requireContext(), MainActivity::class.java).apply {
                // Together these flags start MainActivity as the root of a new task and drop every
                // activity in the current one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
            requireContext().startActivity(intent)
            requireActivity().finish()
        }
    }

    // Writes the bundled configuration with the stored base URL switched back to the default one
    private fun setUpConfiguration() {
        val baseUrl = pref.getString("baseUrl", "")
        val configuration = requireActivity().assets.open("configuration.properties").bufferedReader().use { it.readText() }
        val updatedConfiguration = if (baseUrl.isNullOrEmpty()) configuration
            else configuration.replace("application.base_url=" + baseUrl, "application.base_url=https://apprelease.example")
        // Overwrites any earlier copy in internal storage.
        File(requireContext().filesDir, "configuration.properties").writeText(updatedConfiguration)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ProfileBinding.inflate(layoutInflater,container,false)
        setListeners()
        return binding.root
    }

    @OptIn(UnstableApi::class)
    private fun dialogLogout(){
        ConfirmDialog(object : ConfirmListener {
            override fun onConfirm() {
                val authService = AuthService(requireContext(),pref)
                // Runs on the main thread before the coroutine, so the configuration is rewritten
                // even if the network logout fails.
                setUpConfiguration()
                lifecycleScope.launch(Dispatchers.IO) {
                    // A missing token is sent as "-" rather than null.
                    val accessToken = pref.getString("token","-").toString()
                    val refreshToken = pref.getString("rtoken","-").toString()
                    authService.logout(
                        accessToken = accessToken,
                        refreshToken = refreshToken)
                    viewModel.clearDB()
                    clearSession()
                }
            }
        }).show(parentFragmentManager, "exitDialog")
    }

    private fun setListeners(){
        config = Config(requireContext(),pref)
        // String.toBoolean is true only for "true" in any letter case, so a missing or other value
        // keeps the button visible.
        val isNoLogout = config[PropertiesEnum.NO_LOGOUT].toBoolean()
        val userName = pref.getString("userName","-").toString()

        binding.textUserName.text=userName
        binding.buttonLogout.visibility = if(isNoLogout){
            View.GONE
        }else{ View.VISIBLE }

        binding.buttonLogout.setOnClickListener { dialogLogout() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the callback is removed when this view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            }
        )
    }

}
