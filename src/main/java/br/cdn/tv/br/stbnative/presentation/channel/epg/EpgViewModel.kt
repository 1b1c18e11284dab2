package br.cdn.tv.br.stbnative.presentation.channel.epg

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.channel.ChannelRepository
import app.guide.GuideFlow
import br.cdn.tv.br.stbnative.data.model.ProgramResponse
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** The program guide: every channel with its programmes between two times. */
class EpgViewModel : ViewModel() {
    val guide = MutableStateFlow<List<ChannelGuide>>(emptyList())

    /** [start] and [end] are epoch seconds; a channel whose guide fails to load has no programmes. */
    fun loadGuide(repository: ChannelRepository, channels: List<ChannelData>, start: Long, end: Long, timezone: String) {
        viewModelScope.launch {
            // Channels load one after another; guide changes once, when all are done, in the
            // channels' order.
            guide.value = channels.map { channel ->
                // The channel's guide is "epg/guide/<id>"; the id follows its first 10 characters.
                val id = channel.guide?.drop(10).orEmpty()
                @Suppress("UNCHECKED_CAST")
                val programs = if (id.isEmpty()) null else
                    flow(GuideFlow(repository, id, start.toString(), end.toString(), timezone))
                        .catch { }
                        .firstOrNull() as List<ProgramResponse>?
                ChannelGuide(channel, programs.orEmpty())
            }
        }
    }

    data class ChannelGuide(val channel: ChannelData, val programs: List<ProgramResponse>)
}
