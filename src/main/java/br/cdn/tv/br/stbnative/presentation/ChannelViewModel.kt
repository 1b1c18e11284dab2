package br.cdn.tv.br.stbnative.presentation

import androidx.lifecycle.ViewModel
import app.ui.ChannelLoader
import app.ui.RenewAuthCoroutine
import br.cdn.tv.br.stbnative.data.repository.CategoryRepository
import br.cdn.tv.br.stbnative.data.repository.ChannelsRepository
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.ResourceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The StateFlow aliases below are the same objects as categories, channels and secondaryChannels,
 * not copies.
 */
class ChannelViewModel(
    val channelsRepository: ChannelsRepository,
    val categoryRepository: CategoryRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {
    /** The merged lists (CategoryCollector adds to them); the flows below re-emit them after each load. */
    val categories = MutableStateFlow<List<Categories>>(emptyList())
    val channels = MutableStateFlow<List<ChannelData>>(emptyList())
    /**
     * With replay = 1, a collector that subscribes late still gets the last emitted list.
     */
    val categoriesFlow = MutableSharedFlow<List<Categories>>(replay = 1)
    val channelsFlow = MutableSharedFlow<List<ChannelData>>(replay = 1)
    val combinedCategoriesFlow: StateFlow<List<Categories>> = categories
    val profileChannels: StateFlow<List<ChannelData>> = channels
    val secondaryChannels = MutableStateFlow<List<ChannelData>>(emptyList())
    val profileSecondaryChannels: StateFlow<List<ChannelData>> = secondaryChannels

    /** True when the channel download failed: the session has to start again from the login. */
    val errorFlow = MutableSharedFlow<Boolean>(replay = 1)
    /**
     * This is errorFlow under a read-only type. Its replayed value reaches a screen that
     * subscribes after the failure.
     */
    val loginRequiredFlow: Flow<Boolean> = errorFlow

    suspend fun renewAuth(activity: MainActivity, refreshToken: String) = RenewAuthCoroutine(activity, refreshToken).run()

    /** Downloads, saves and emits the channels and categories; returns when they are loaded. */
    suspend fun fetchChannels(token: String) = ChannelLoader(this, token).run()

    /** Puts the bundled configuration back in filesDir, then asks for a login. */
    suspend fun updateXml(activity: MainActivity) {
        // Overwrites any configuration.properties in filesDir with the bundled copy.
        activity.assets.open("configuration.properties").use { input ->
            File(activity.filesDir, "configuration.properties").outputStream().use { input.copyTo(it) }
        }
        // The login screen must be opened on the main thread, whatever dispatcher the caller runs
        // on.
        withContext(Dispatchers.Main) { activity.openLoginScreen() }
    }
}
