/*
 * One channel inside a category answer; logo, poster, guide, hls and dash may be null.
 */
package br.cdn.tv.br.stbnative.data.model

data class ChannelResponse(
    val aonly: Boolean,
    val categories: List<Int>,
    val guide: String?,
    val hls: String?,
    val dash: String?,
    val id: Int,
    val logo: String?,
    val name: String,
    val number: String,
    val poster: String?,
    val rating: Int
)
