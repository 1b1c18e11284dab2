package app.player2

import br.cdn.tv.br.stbnative.data.di.NetworkModule
import br.cdn.tv.br.stbnative.data.remote.ChannelApi
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

/** Resolves the live stream URL of a channel for the access token. */
class ChannelStreamService(config: Config) {
    /**
     * Uses the configured BASE_URL, not BaseUrlManager's stored one as AuthService does.
     */
    private val api = NetworkModule.buildRetrofit(config[PropertiesEnum.BASE_URL]).create(ChannelApi::class.java)

    /**
     * Each service instance builds its own Retrofit client.
     */
    suspend fun getStreamUrl(channel: ChannelDTO, token: String) = api.stream(channel.id, token).url
}
