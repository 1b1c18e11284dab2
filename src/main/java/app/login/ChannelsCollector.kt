/*
 * Reacts to each emitted channel list by routing the user from login to MainActivity. A non-empty
 * list stores the token and hands off to executeLoadChannels, which navigates only once its
 * callback reports launch; an empty list opens MainActivity at once with a no-channel flag.
 */
package app.login

import android.content.Intent
import android.view.View
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import kotlinx.coroutines.flow.FlowCollector

class ChannelsCollector(private val activity: LoginActivity, private val token: String) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The unchecked cast throws if the flow emits null or anything other than a List.
        val channels = value as List<*>
        if (channels.isNotEmpty()) {
            // The token is saved only when there are channels to load; the empty branch leaves the
            // stored token untouched.
            activity.pref.edit().putString("token", token).apply()
            // The callback fires with false or true; only true hides the spinner, starts
            // MainActivity and closes the login screen.
            activity.loginViewModel().executeLoadChannels(
                channels,
                activity.channelViewModelLazy.value.categories.value,
                { isLaunched ->
                    if (isLaunched) {
                        activity.binding.progressBar.visibility = View.GONE
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                        activity.finish()
                    }
                },
            )
        } else if (channels.isEmpty()) {
            // The "openNoChannel" extra tells MainActivity to open in its no-channel mode.
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("openNoChannel", true)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
