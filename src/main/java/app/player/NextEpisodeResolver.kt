/*
 * Finds the episode that follows the one being played and publishes it through the view model's
 * flows. resolve() fetches the VOD metadata, finds the episode whose name contains the title, and
 * looks for the next episode key in the same season. When there is none, it sets searchNextSeason,
 * and a second pass takes the first episode of the following season, or emits lastEpisodeReached
 * if that season is absent. Season and episode keys go through toInt, so any key that is not
 * numeric throws NumberFormatException.
 */
package app.player

import android.util.Log
import br.cdn.tv.br.stbnative.presentation.player.VodViewModel
import br.cdn.tv.br.stbnative.utils.Resource

internal class NextEpisodeResolver(
    private val viewModel: VodViewModel,
    private val vodId: String,
    private val title: String,
    private val token: String,
) {
    /**
     * Only a Success response changes view-model state; Error and Loading just log, so
     * hasNextEpisode keeps whatever it held before.
     */
    suspend fun resolve() {
        val response = viewModel.repository.getMetadata(vodId, title, token)
        when (response) {
            is Resource.Error -> Log.d("VOD", response.message!!)
            is Resource.Loading -> Log.d("VOD", "Loading")
            is Resource.Success -> {
                val vod = response.data
                val hasNextEpisode = viewModel.hasNextEpisode
                val nextEpisode = viewModel.nextEpisode

                // With a null or empty season map nothing can follow, and the else branch emits
                // false.
                if (vod!!.seasons.isNullOrEmpty().not()) {
                    vod.seasons?.forEach { season ->
                        season.value.forEach { episode ->
                            if (episode.value.name?.contains(title) == true) {
                                // Each matching episode overwrites currentSeason, so the last
                                // match in iteration order sets the season that the second pass
                                // starts from.
                                viewModel.currentSeason = season.key
                                // Looks for the key one above the matched episode's key in the
                                // same season: a match on episode "4" of season "2" selects entry
                                // "5", and if season "2" has no "5", searchNextSeason is set
                                // instead.
                                season.value.firstNotNullOfOrNull { candidate ->
                                    if (candidate.key.toInt() == episode.key.toInt() + 1) {
                                        return@firstNotNullOfOrNull Pair(candidate.key, candidate.value)
                                    }
                                    null
                                }?.let { pair ->
                                    val value =
                                        pair.second.metadata?.portugueseTitleEpisode
                                            ?: pair.second.metadata?.episodeNumber
                                    Log.d("VOD", "Next Episode: $value")
                                    // The label prefers the Portuguese episode title and falls
                                    // back to the episode number; if both are null, the stored
                                    // text is "null".
                                    viewModel.nextEpisodeNumber = value.toString()
                                    nextEpisode.tryEmit(pair.second)
                                    hasNextEpisode.tryEmit(true)
                                } ?: kotlin.run {
                                    viewModel.searchNextSeason = true
                                }
                            }
                        }
                    }
                    // False is emitted only when no next-season search is pending and nothing has
                    // been stored in nextEpisode.
                    if (viewModel.searchNextSeason.not() && nextEpisode.value == null) {
                        hasNextEpisode.tryEmit(false)
                    }
                    if (viewModel.searchNextSeason) {
                        viewModel.searchNextSeason = false
                        run search@{
                            vod.seasons?.forEach { season ->
                                if (vod.seasons.firstNotNullOfOrNull { nextSeason ->
                                        if (nextSeason.key == (viewModel.currentSeason.toInt() + 1).toString()) {
                                            return@firstNotNullOfOrNull Pair(nextSeason.key, nextSeason.value)
                                        }
                                        null
                                    } == null
                                ) {
                                    viewModel.lastEpisodeReached.tryEmit(true)
                                    hasNextEpisode.tryEmit(false)
                                } else {
                                    // Only the season whose key equals currentSeason+1 is used;
                                    // with currentSeason "2", the first entry of season "3"
                                    // becomes the next episode.
                                    if (season.key.toInt() == (viewModel.currentSeason.toInt() + 1)) {
                                        if (season.key == (viewModel.currentSeason.toInt() + 1).toString() &&
                                            season.value.isNotEmpty()
                                        ) {
                                            // In the next season, the episode chosen is the one
                                            // under that season's first key.
                                            season.value.firstNotNullOfOrNull { episode ->
                                                if (episode.key.toInt()
                                                    == season.value.entries.first().key.toInt()
                                                ) {
                                                    return@firstNotNullOfOrNull Pair(episode.key, episode.value)
                                                }
                                                null
                                            }?.let { pair ->
                                                val value =
                                                    pair.second.metadata?.portugueseTitleEpisode
                                                        ?: pair.second.metadata?.episodeNumber
                                                Log.d("VOD", "Next Episode: $value")
                                                viewModel.nextEpisodeNumber = value.toString()
                                                nextEpisode.tryEmit(pair.second)
                                                hasNextEpisode.tryEmit(true)
                                                // Leaves the run block, which ends the loop over
                                                // seasons once the next episode has been published.
                                                return@search
                                            } ?: kotlin.run {
                                                viewModel.searchNextSeason = true
                                                return@search
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    hasNextEpisode.tryEmit(false)
                }
            }
        }
    }
}
