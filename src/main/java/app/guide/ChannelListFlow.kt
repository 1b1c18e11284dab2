package app.guide

import app.channel.ChannelRepository
import br.cdn.tv.br.stbnative.data.remote.ChannelApi
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.flow.FlowCollector

class ChannelListFlow(
    private val repository: ChannelRepository,
    private val query: String
) : suspend (FlowCollector<Resource<Any?>>) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<Resource<Any?>>) {
        try {
            // The cast fails when the repository's api is not a ChannelApi; that exception is
            // caught and reported as the generic error.
            val response = (repository.api as ChannelApi).allChannelsAndCategories(query)
            collector.emit(Resource.Success(response))
            return
        } catch (e: Exception) {
            // Any failure, including one while emitting the result, is reported as an error below.
        }
        // Reached only when the request or the success emit threw, so at most one success is
        // emitted per collection.
        collector.emit(Resource.Error("An unknown error occurred."))
    }
}
