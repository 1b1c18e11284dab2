/*
 * Screen that loads the saved login response and refresh token from preferences into public
 * fields, where RenewAndClearLambda reads them, and shows a layout whose close button gets focus
 * and a ClickHandler in mode 11.
 */
package app.player2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import com.google.gson.Gson
import javax.inject.Inject

class RenewTokenFragment : BaseFragment() {

    /**
     * Used by RenewAndClearLambda to delete all channels after a successful renewal.
     */
    @Inject
    lateinit var channelRepository: ChannelsRepository
    var token: String? = null
    var refreshToken: String? = null
    var authResponse: AuthRenewResponseDTO? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val user = pref.getString(
            "userData",
            "",
        )
        // An empty stored string makes Gson return null, and then there is no token.
        authResponse = Gson().fromJson(user, AuthRenewResponseDTO::class.java)
        // A missing rtoken entry yields an empty string, not null.
        refreshToken = pref.getString("rtoken", "")
        token = authResponse?.token
        val view = inflater.inflate(R.layout.renew_token_fragment, container, false)
        val closeBtn: Button = view.findViewById(R.id.pt_close_btn)
        closeBtn.requestFocus()
        closeBtn.setOnClickListener(ClickHandler(this, 11))
        return view
    }
}
