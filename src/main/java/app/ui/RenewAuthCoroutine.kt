package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Status
import app.error.ErrorFragment
import app.login.AuthService
import com.google.gson.GsonBuilder
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RenewAuthCoroutine(private val activity: MainActivity, private val token: String) {

    /**
     * The base URL is read before branching, but its result is not used here.
     */
    suspend fun run() {
        val authService = AuthService(activity.applicationContext, activity.getAppPreferences())
        val renewResponse = authService.renewToken(token)
        activity.baseUrlManager.getBaseUrl()

        when (renewResponse.status) {
            Status.SUCCESS -> {
                val model = activity.channelViewModel
                val newToken = renewResponse.data!!.token
                // This coroutine waits, without holding the main thread, until the channels have
                // loaded with the new token, so the title and observers below see the loaded
                // categories.
                ChannelLoader(model, newToken).run()

                // Salva os dados do usuário em SharedPreferences
                val data = renewResponse.data
                val userDataJson = GsonBuilder().create().toJson(data, AuthRenewResponseDTO::class.java)
                activity.getAppPreferences().edit().apply {
                    putString("userData", userDataJson)
                    apply()
                }

                // Atualiza o título da categoria atual
                val firstCategory = activity.channelViewModel.combinedCategoriesFlow.value.firstOrNull()
                // If there are no categories, the title becomes an empty string instead of null.
                activity.currentTitle = firstCategory?.name.orEmpty()
                activity.updateVodVisibility()

                activity.loadLogoImages()

                // The channel list is collected on Main because its collector shows fragments.
                // Both collections stay alive until the activity's lifecycle ends.
                activity.lifecycleScope.launch(Dispatchers.Main) { ChannelListObserver(activity).run() }
                activity.lifecycleScope.launch { ChannelFlowObserver(activity).run() }
            }
            Status.ERROR -> {
                // Em erro inesperado, reinicia algumas vezes antes de exibir a tela de erro
                val scrollOffset = activity.scrollOffset
                // scrollOffset is used as a retry counter here. Values 0 through 3 retry, which
                // allows up to four re-inits before the error screen appears. Any other error
                // message shows the error screen at once.
                if (renewResponse.message == "Ocorreu um erro inesperado!" && scrollOffset <= 3) {
                    activity.scrollOffset = scrollOffset + 1
                    activity.init()
                } else {
                    activity.showFragment(ErrorFragment())
                }
            }

            else -> {}
        }
    }
}
