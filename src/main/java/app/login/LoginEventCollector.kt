/*
 * Turns values from two different flows into UI updates on LoginActivity's binding. Mode 0 handles
 * ViewState values from the providers flow. Any other mode handles AuthEvent values. On
 * AuthEventSuccess it saves the profile to preferences and reads the view model's renewState once.
 * When that state is a success, it also saves the renewed data, fetches channels with the renewed
 * token, and starts a ChannelsCollector that leads to MainActivity. Every failure event resets the
 * screen and shows a message chosen by event type. Both modes cast the emitted value, so a value
 * of the other type throws.
 */
package app.login

import actions.RunnableAction
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.util.ViewState
import br.cdn.tv.br.stbnative.utils.ResultState
import com.google.gson.GsonBuilder
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import state.ViewStateIdle
import state.ViewStateLoaded
import state.ViewStateLoading
import unnamed.AuthEvent
import unnamed.AuthEventBlocked
import unnamed.AuthEventInvalidCredentials
import unnamed.AuthEventLoading
import unnamed.AuthEventNoNetwork
import unnamed.AuthEventServerError
import unnamed.AuthEventSuccess

// Mode 0 handles provider search states, any other mode handles authentication events.
class LoginEventCollector(private val activity: LoginActivity, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // observeProviders builds this collector with mode 0 and startLogin builds it with mode 1.
        if (mode == 0) {
            when (val state = value as ViewState) {
                is ViewStateIdle -> {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.errorText.visibility = View.GONE
                    activity.binding.editText.requestFocus()
                    activity.binding.loginButton.visibility = View.VISIBLE
                }

                is ViewStateLoading -> {
                    activity.binding.progressBar.visibility = View.VISIBLE
                    activity.binding.loginButton.visibility = View.INVISIBLE
                    // After 3000 ms the main thread runs RunnableAction(activity, 22). The Handler
                    // is not kept, so nothing here can cancel that callback if a later state
                    // arrives first.
                    Handler(Looper.getMainLooper()).postDelayed(RunnableAction(activity, 22), 3000)
                }

                is ViewStateLoaded -> {
                    activity.binding.progressBar.visibility = View.GONE
                    activity.binding.loginButton.visibility = View.VISIBLE
                    // With 2 or more items, errorText is shown and gets focus. With 1 item, or
                    // none, errorText is hidden and focus returns to editText.
                    val viewToFocus = if (state.items.size >= 2) {
                        activity.binding.errorText.visibility = View.VISIBLE
                        activity.binding.errorText
                    } else {
                        activity.binding.errorText.visibility = View.GONE
                        activity.binding.editText
                    }
                    viewToFocus.requestFocus()
                }

                else -> {}
            }
        } else {
            when (val event = value as AuthEvent) {
                is AuthEventSuccess -> {
                    val dto = event.dto
                    // Device registration uses the refresh token from the event and is called
                    // before the preferences are written.
                    activity.loginViewModel().registerNewDevice(dto.rtoken)
                    // The preference work and the renewState check run in lifecycleScope, so they
                    // are dropped if the activity's lifecycle ends first.
                    activity.lifecycleScope.launch {
                        val editor = activity.pref.edit()
                        editor.putString("rtoken", dto.rtoken)
                        editor.putString("userName", dto.name)
                        editor.putString("email", dto.email)
                        editor.putString("validated_email", dto.validatedEmail.toString())
                        // apply() commits the batched profile fields without blocking. The same
                        // editor is written to again and applied a second time in the Success
                        // branch.
                        editor.putString("email", dto.email).apply()
                        Log.i(activity.tag, dto.toString())
                        // renewState is read once, as a snapshot. In the Loading case only the
                        // spinner is shown, and this block does not run again when the state later
                        // changes.
                        when (val renewResult = activity.loginViewModel().renewState.value) {
                            is ResultState.Error -> {
                                activity.binding.progressBar.visibility = View.GONE
                                activity.binding.loginButton.visibility = View.VISIBLE
                                LoginActivity.showMessage(
                                    activity,
                                    activity.binding.root,
                                    activity.getString(R.string.generic_screen_error_body)
                                )
                            }

                            is ResultState.Loading -> {
                                activity.binding.progressBar.visibility = View.VISIBLE
                            }

                            is ResultState.Success -> {
                                // The generic type is erased at runtime, so this cast checks only
                                // for ResultState.Success. The AuthRenewResponseDTO type is
                                // enforced where data is used.
                                val success =
                                    activity.loginViewModel().renewState.value as ResultState.Success<AuthRenewResponseDTO>
                                val data = success.data
                                // Gson is given the class explicitly so the stored JSON follows
                                // AuthRenewResponseDTO's fields.
                                editor.putString(
                                    "userData",
                                    GsonBuilder().create().toJson(
                                        data, AuthRenewResponseDTO::class.java
                                    )
                                )
                                editor.apply()
                                val tokenToPass = data.token
                                // The !! throws before fetching if the renewed response has no
                                // token. The same token is later saved by ChannelsCollector.
                                activity.channelViewModelLazy.value.fetchChannels(tokenToPass!!)
                                // collect suspends for as long as the flow emits, so it runs in
                                // its own coroutine. Because of this, the spinner is hidden and
                                // the success message is shown right away, not after the channels
                                // arrive.
                                activity.lifecycleScope.launch {
                                    val channelObserver = ChannelsCollector(activity, tokenToPass)
                                    val channelsFlow = activity.channelViewModelLazy.value.channels
                                    channelsFlow.collect(channelObserver)
                                }
                                activity.binding.progressBar.visibility = View.GONE

                                LoginActivity.showMessage(
                                    activity,
                                    activity.binding.root,
                                    activity.getString(R.string.login_success)
                                )
                            }

                            // A null renewState is handled like an error: the login button comes
                            // back and the generic error message is shown.
                            null -> {
                                activity.binding.progressBar.visibility = View.GONE
                                activity.binding.loginButton.visibility = View.VISIBLE
                                LoginActivity.showMessage(
                                    activity,
                                    activity.binding.root,
                                    activity.getString(R.string.generic_screen_error_body)
                                )
                            }

                            else -> {}
                        }

                    }

                }

                is AuthEventLoading -> activity.binding.progressBar.visibility = View.VISIBLE
                is AuthEventInvalidCredentials -> {
                    // Every failure branch calls resetState first and then shows a message; only
                    // the string resource differs.
                    LoginActivity.resetState(activity)
                    LoginActivity.showMessage(
                        activity,
                        activity.binding.root,
                        activity.getString(R.string.invalid_email_password)
                    )
                }

                is AuthEventNoNetwork -> {
                    LoginActivity.resetState(activity)
                    LoginActivity.showMessage(
                        activity,
                        activity.binding.root,
                        activity.getString(R.string.connection_check_body)
                    )
                }

                is AuthEventServerError -> {
                    LoginActivity.resetState(activity)
                    LoginActivity.showMessage(
                        activity,
                        activity.binding.root,
                        activity.getString(R.string.generic_screen_error_body)
                    )
                }

                else -> {
                    // Any other AuthEvent lands here. AuthEventBlocked gets the blocked-screen
                    // text, and all remaining events get the generic error text.
                    LoginActivity.resetState(activity)
                    LoginActivity.showMessage(
                        activity,
                        activity.binding.root,
                        activity.getString(
                            if (event is AuthEventBlocked) R.string.screen_blocked_body
                            else R.string.generic_screen_error_body
                        )
                    )
                }
            }
        }
    }
}
