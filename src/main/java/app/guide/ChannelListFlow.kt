package app.guide

import app.channel.ChannelRepository
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.flow.FlowCollector

class ChannelListFlow(
    private val repository: ChannelRepository,
    private val query: String
) : suspend (FlowCollector<Resource<Any?>>) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<Resource<Any?>>) {
        val response = try {
            repository.api.allChannelsAndCategories(query)
        } catch (e: Exception) {
            // Only a failed request is reported as an error; one thrown by the collector while it
            // takes the result reaches it unchanged.
            collector.emit(Resource.Error("An unknown error occurred."))
            return
        }
        collector.emit(Resource.Success(response))
    }
}
