/*
 * Wraps a ChannelApi so the guide load can take the API as one repository object.
 */
package app.channel

import br.cdn.tv.br.stbnative.data.remote.ChannelApi

class ChannelRepository(val api: ChannelApi)
