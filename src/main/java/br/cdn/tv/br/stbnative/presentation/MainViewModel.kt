package br.cdn.tv.br.stbnative.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData

class MainViewModel : ViewModel() {
    /** Set by MainActivity.requestRefresh; the live-TV screen then restores its channel list. */
    val refreshNeeded = MutableLiveData<Boolean>()
    /**
     * The read-only side of refreshNeeded, for observers.
     */
    val events: LiveData<Boolean> = refreshNeeded

    private val categories = mutableListOf<MenuCategory>()

    /** The menu's channel group at [index]; a group that is not there has no channels. */
    fun getCategory(index: Int): MenuCategory = categories.getOrElse(index) { MenuCategory(emptyList()) }

    /**
     * A menu group is only its channel list; getCategory builds an empty one for a missing index.
     */
    data class MenuCategory(val channels: List<ChannelData>)
}
