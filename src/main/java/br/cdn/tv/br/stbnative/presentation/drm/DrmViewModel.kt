package br.cdn.tv.br.stbnative.presentation.drm

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.cdn.tv.br.stbnative.data.repository.DRMRepository
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.PrefUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * The DRM licence of the session, loaded with the stored access token.
 */
class DrmViewModel(private val repository: DRMRepository, private val prefs: SharedPreferences) : ViewModel() {

    private val _licenseUrl = MutableStateFlow<String?>(null)

    /** The licence server URL; null until loaded or when the server refuses the token. */
    val licenseUrl: StateFlow<String?> = _licenseUrl

    fun loadDrm() {
        // Without a stored session or token no request is made, and licenseUrl keeps its value.
        val token = PrefUtil.getObjectFromSharedPreferences(prefs, "userData", AuthRenewResponseDTO::class.java)?.token ?: return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A refused token gives a response without a body, so the URL becomes null; a
                // network error keeps the previous value.
                _licenseUrl.value = repository.getDrm(token).body()?.licenseUrl
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
