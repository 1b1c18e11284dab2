package br.cdn.tv.br.stbnative.presentation.channel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import br.cdn.tv.br.stbnative.data.model.ProgramResponse
import br.cdn.tv.br.stbnative.data.repository.AuthRepository
import br.cdn.tv.br.stbnative.data.repository.CategoryRepository
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.data.repository.PasswordRepository
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import br.cdn.tv.br.stbnative.presentation.channel.data.Program
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Date
import java.util.TimeZone

/**
 * Live-TV state: the category being zapped through, the channel index in it, the EPG of the
 * channel shown and the session renewal.
 */
class PlayerViewModel(
    private val channelsRepository: ChannelsRepository,
    private val categoryRepository: CategoryRepository,
    private val authRepository: AuthRepository,
    private val passwordRepository: PasswordRepository,
    private val prefs: SharedPreferences
) : ViewModel() {

    private val _currentCategory = MutableStateFlow(Pair("", emptyList<ChannelData>()))
    /**
     * Filled only by setCategoryChannels, which saves the current pair before replacing it.
     */
    private val _lastCategory = MutableStateFlow(Pair("", emptyList<ChannelData>()))
    private val _categories = MutableStateFlow(emptyList<Categories>())
    private val _epg = MutableStateFlow(Epg(emptyList(), 0))
    /**
     * No replay: a late collector misses past guides and should read epg. The one spare slot lets
     * emit go on while a collector is busy.
     */
    private val _epgState = MutableSharedFlow<Epg?>(extraBufferCapacity = 1)
    private val _parentalUnlocked = MutableStateFlow(false)

    /** The category name and the channels the player zaps through. */
    val currentCategory: StateFlow<Pair<String, List<ChannelData>>> = _currentCategory

    /** The category that was current before the last change. */
    val lastCategory: StateFlow<Pair<String, List<ChannelData>>> = _lastCategory

    /** The channels the player zaps through, with their category name. */
    val channelsState: StateFlow<Pair<String, List<ChannelData>>> = _currentCategory

    val categories: StateFlow<List<Categories>> = _categories

    /** The last EPG loaded; empty until the first load. */
    val epg: StateFlow<Epg> = _epg

    /** Each EPG as it is loaded. */
    val epgState: Flow<Epg?> = _epgState

    /** True when the account has no parental password, so adult channels show their EPG. */
    val parentalUnlocked: StateFlow<Boolean> = _parentalUnlocked

    var currentChannelIndex = 0

    val selectedCategoryPosition: Int
        get() = _categories.value.indexOfFirst { it.name == _currentCategory.value.first }.coerceAtLeast(0)

    val selectedChannelPosition: Int
        get() = currentChannelIndex

    fun setCategoryChannels(name: String, channels: List<ChannelData>) {
        // Saved before the overwrite, so lastCategory holds the pair that was current.
        _lastCategory.value = _currentCategory.value
        _currentCategory.value = Pair(name, channels)
    }

    fun setCategories(categories: List<Categories>) {
        _categories.value = categories
    }

    fun clearState() {
        _currentCategory.value = Pair("", emptyList())
        _lastCategory.value = Pair("", emptyList())
        _categories.value = emptyList()
        _epg.value = Epg(emptyList(), 0)
        // Back to 0 so the index fits the now empty channel list.
        currentChannelIndex = 0
    }

    /** Loads the guide of [guideId] between [start] and [end] (epoch seconds) into epg and epgState. */
    fun loadEpg(guideId: String, token: String, start: String, end: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The device zone ID, for example "America/Sao_Paulo", goes with every guide
                // request.
                channelsRepository.getGuide(guideId, start, end, TimeZone.getDefault().id).collect { body ->
                    val programs = (body as List<*>?).orEmpty().map {
                        val p = it as ProgramResponse
                        // Seconds to milliseconds: a start of 1 000 s becomes Date(1 000 000).
                        Program(Date(p.start * 1000), Date(p.end * 1000), p.title)
                    }
                    // Every new guide starts at its first programme.
                    val epg = Epg(programs, 0)
                    // epg is updated before the emit, so a collector of epgState already finds the
                    // same guide in epg.
                    _epg.value = epg
                    _epgState.emit(epg)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun renewToken(rtoken: String) {
        // Runs off the main thread because the session is written to preferences.
        viewModelScope.launch(Dispatchers.IO) { renew(rtoken) }
    }

    /** A renewed session is saved as "userData", as at start-up. */
    private suspend fun renew(rtoken: String) {
        try {
            val response = authRepository.renew(rtoken)
            val dto = response.body()
            if (response.isSuccessful && dto != null) {
                prefs.edit().putString("userData", Gson().toJson(dto)).apply()
                // A null parental value means no parental password, so adult channels show their
                // guide.
                _parentalUnlocked.value = dto.parental == null
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /** The channel at [index] of the current category, carrying the current EPG. */
    fun getChannelDto(index: Int): ChannelDTO =
        _currentCategory.value.second[index].toChannelDTO().also { it.addEpg(_epg.value) }

    fun getChannel(index: Int): ChannelData = _currentCategory.value.second[index]

    /**
     * The first channel with that name, or null when none has it.
     */
    fun findChannelByName(name: String): ChannelData? = _currentCategory.value.second.find { it.name == name }

    /** Moves to the next channel of the category, from the last back to the first. */
    fun channelUp() {
        val size = _currentCategory.value.second.size
        // Wraps round: with 5 channels, index 4 goes to 0. An empty category leaves the index
        // unchanged.
        if (size > 0) currentChannelIndex = (currentChannelIndex + 1) % size
    }

    /** Moves to the previous channel of the category, from the first round to the last. */
    fun channelDown() {
        val size = _currentCategory.value.second.size
        // Adding size keeps it non-negative: index 0 of 5 gives (0 - 1 + 5) % 5 = 4.
        if (size > 0) currentChannelIndex = (currentChannelIndex - 1 + size) % size
    }
}
