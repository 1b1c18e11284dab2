/*
 * Runs the login and token-renewal requests and saves the loaded channel data. login reports
 * through authEvents, a SharedFlow with no replay. renewToken publishes to renewState, a StateFlow
 * that keeps its last value for late collectors. registerNewDevice and executeLoadChannels start
 * coroutines in viewModelScope and return at once.
 */
package br.cdn.tv.br.stbnative.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.login.authenticateRequest
import br.cdn.tv.br.stbnative.data.repository.AuthRepository
import br.cdn.tv.br.stbnative.data.repository.CategoryRepository
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.ResultState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import unnamed.AuthEvent
import unnamed.AuthEventBlocked
import unnamed.AuthEventInvalidCredentials
import unnamed.AuthEventLoading
import unnamed.AuthEventNoNetwork
import unnamed.AuthEventServerError
import unnamed.AuthEventSuccess
import java.io.IOException

class LoginViewModel(
    val authRepository: AuthRepository,
    private val categoryRepository: CategoryRepository,
    private val channelsRepository: ChannelsRepository
) : ViewModel() {

    /**
     * With no replay, an event emitted while nobody collects is dropped, not queued.
     */
    private val events = MutableSharedFlow<AuthEvent>()
    val authEvents: Flow<AuthEvent> = events

    private val renew = MutableStateFlow<ResultState<AuthRenewResponseDTO>?>(null)
    val renewState: StateFlow<ResultState<AuthRenewResponseDTO>?> = renew

    /**
     * Logs in with the form's credentials: Loading, then Success (after the refresh token has been
     * renewed into renewState) or the event matching the failure.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            events.emit(AuthEventLoading)
            val event = try {
                // HTTP errors come back as a response with a code; only network failures throw,
                // and they become NoNetwork.
                val response = authenticateRequest(AuthDTO(email, password))
                val dto = response.body()
                // A successful response with no body falls through to the code checks and, being
                // neither 401 nor 403, ends as ServerError.
                when {
                    response.isSuccessful && dto != null -> {
                        // renewToken suspends until it finishes, so renewState already holds its
                        // result when Success is emitted.
                        renewToken(dto.rtoken)
                        AuthEventSuccess(dto)
                    }
                    // 401 maps to invalid credentials and 403 to blocked; any other code, such as
                    // 500, becomes ServerError.
                    response.code() == 401 -> AuthEventInvalidCredentials
                    response.code() == 403 -> AuthEventBlocked
                    else -> AuthEventServerError
                }
            } catch (e: IOException) {
                AuthEventNoNetwork
            }
            events.emit(event)
        }
    }

    // Trades the refresh token for an access token
    private suspend fun renewToken(rtoken: String?) {
        // Collectors of renewState see Loading before the result.
        renew.value = ResultState.Loading
        renew.value = try {
            // A null rtoken is sent as an empty string.
            val response = authRepository.renew(rtoken.orEmpty())
            val data = response.body()
            // A failed response gives Error with the HTTP reason phrase.
            if (response.isSuccessful && data != null) ResultState.Success(data) else ResultState.Error(response.message())
        } catch (e: IOException) {
            // An exception with no message gives Error with empty text.
            ResultState.Error(e.message.orEmpty())
        }
    }

    fun registerNewDevice(rtoken: String?) {
        viewModelScope.launch {
            try {
                authRepository.registerDevice(rtoken.orEmpty())
            } catch (e: IOException) {
                // The device is registered again at the next login
            }
        }
    }

    /**
     * Stores the loaded channels and categories, then reports true to [onLaunched].
     */
    fun executeLoadChannels(channels: List<*>, categories: List<Categories>, onLaunched: (Boolean) -> Unit) {
        viewModelScope.launch {
            // List entries that are not ChannelData are dropped without notice.
            channelsRepository.saveAllChannels(channels.filterIsInstance<ChannelData>())
            categoryRepository.saveAllCategories(categories)
            // Runs only after both saves, channels first and then categories.
            onLaunched(true)
        }
    }
}
