/*
 * Gson shapes of the VOD answers: catalogue categories with their items, the full record of one
 * item, purchase state and server time.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

data class VodDTO(val name: String?, val portugueseTitle: String?, val episodeNumber: String?, val time: String?)

data class VodCategory(val title: String?, val theme: String?, val items: List<VodDTO>)

/**
 * seasons maps each season key to a map of episode keys to episodes; DetailActivity reads selling,
 * price and watching_time from here.
 */
data class VODFullInfo(
    val name: String?,
    val seasons: Map<String, Map<String, VodEpisode>>?,
    val metadata: VodMetadata?,
    val video_duration: String?,
    val seasonsCount: Int?,
    val synopsisSummary: String?,
    val synopsis: String?,
    val year: String?,
    val ageRating: String?,
    val selling: Boolean?,
    val watching_time: String?,
    val price: String?
)

data class VodEpisode(val name: String?, val metadata: VodMetadata?)

/**
 * Shared by an item and by each of its episodes.
 */
data class VodMetadata(
    val synopsisSummary: String?,
    val synopsis: String?,
    val year: String?,
    val ageRating: String?,
    val genres: List<Genre>,
    val portugueseTitleEpisode: String?,
    val episodeNumber: String?
)

data class Genre(val name: String?)

data class PurchaseInfo(val purchased: Boolean, val price: String?)

data class TimestampResponse(val timestamp: Long)
