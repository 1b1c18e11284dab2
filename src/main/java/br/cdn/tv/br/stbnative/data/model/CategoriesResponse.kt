/*
 * One category of the channels answer, with its own channel list.
 */
package br.cdn.tv.br.stbnative.data.model

data class CategoriesResponse(
    val id: Int,
    val name: String,
    val rating: Int,
    val favicon: String?,
    val channels: List<ChannelResponse>
)
