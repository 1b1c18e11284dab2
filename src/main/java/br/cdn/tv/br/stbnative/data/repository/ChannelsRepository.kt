package br.cdn.tv.br.stbnative.data.repository

import app.channel.ChannelRepository
import app.guide.ChannelListFlow
import app.guide.GuideFlow
import br.cdn.tv.br.stbnative.data.database.dao.ChannelDao
import br.cdn.tv.br.stbnative.data.database.entities.ChannelEntity
import br.cdn.tv.br.stbnative.data.model.CategoriesResponse
import br.cdn.tv.br.stbnative.data.remote.ChannelApi
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ChannelsRepository(val api: ChannelApi, private val channelDao: ChannelDao) {

    /** One Resource with the categories (and their channels) for the token [query]. */
    @Suppress("UNCHECKED_CAST")
    fun getAllChannelsAndCategories(query: String) =
        flow(ChannelListFlow(ChannelRepository(api), query)) as Flow<Resource<List<CategoriesResponse>>>

    /** The guide of one channel between [start] and [end] (epoch seconds): one List<ProgramResponse>, or nothing on an error answer. */
    fun getGuide(channelId: String, start: String, end: String, timezone: String): Flow<Any?> =
        flow(GuideFlow(ChannelRepository(api), channelId, start, end, timezone))

    /**
     * Maps UI channels to rows. ChannelDao decides what happens when an id is already stored.
     */
    suspend fun saveAllChannels(channels: List<ChannelData>) = channelDao.insertAll(channels.map {
        // The categories list is stored comma-joined, e.g. [3, 7] becomes "3,7".
        ChannelEntity(it.id, it.aonly, it.categories.joinToString(","), it.guide, it.hls, it.dash, it.logo, it.name, it.number, it.poster, it.rating)
    })

    suspend fun deleteAll() = channelDao.deleteAll()
}
