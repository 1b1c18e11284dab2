/*
 * Fetches one channel's guide for the given time window and timezone, emitting the response body
 * only on a successful status; otherwise nothing is emitted, and request exceptions propagate.
 */
package app.guide

import app.channel.ChannelRepository
import kotlinx.coroutines.flow.FlowCollector

class GuideFlow(
    private val repository: ChannelRepository,
    private val channelId: String,
    private val startTime: String,
    private val endTime: String,
    private val timezone: String
) : suspend (FlowCollector<Any?>) -> Unit {

    override suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val response = repository.api.guide(channelId, startTime, endTime, timezone)
        if (response.isSuccessful) {
            collector.emit(response.body())
        }
    }
}
