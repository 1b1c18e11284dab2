package br.cdn.tv.br.stbnative.presentation.channel.data

/** Channel shown by the player overlay, with the EPG loaded for it. */
class ChannelDTO(
    var aonly: Boolean,
    var categories: List<Int>,
    var guide: String?,
    var hls: String?,
    var dash: String?,
    var id: Int,
    var logo: String?,
    var name: String,
    var number: String,
    var poster: String?,
    var rating: Int?,
    var epg: Epg? = null
) {
    /**
     * Replaces any guide set before; the object is stored as given.
     */
    fun addEpg(epg: Epg) {
        this.epg = epg
    }
}
