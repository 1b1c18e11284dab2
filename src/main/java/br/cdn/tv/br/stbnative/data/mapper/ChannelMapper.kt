/*
 * Copies ChannelData to ChannelDTO and back by position; on the way back, a null logo or poster
 * becomes "" and a null rating becomes 0.
 */
package br.cdn.tv.br.stbnative.data.mapper

import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

fun ChannelData.toChannelDTO() = ChannelDTO(aonly, categories, guide, hls, dash, id, logo, name, number, poster, rating)

fun ChannelDTO.toChannelData() = ChannelData(aonly, categories, guide, hls, dash, id, logo ?: "", name, number, poster ?: "", rating ?: 0)
