package app.ui

import android.content.Intent

import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.data.remote.responses.VodEpisode
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

/**
 * Opens playback or the detail screen for a picked VOD item.
 */
class PlaybackLambda<out T>(val data: T, val id: Int) : Function2<Any?, String, Any?> {

    /**
     * [categoryTitle] is used only by the VodDetailFragment branch; the return value is always
     * Unit.
     */
    override fun invoke(item: Any?, categoryTitle: String): Any? {
        when (this.id) {
            0 -> {
                (item as VodEpisode).also {
                    (this.data as DetailActivity).startActivity(Intent(this.data, PlaybackActivity::class.java).also {
                        it.putExtra("vodName", item.name)
                        it.putExtra("title", this.data.vodTitle)
                    })
                }
            }

            else -> {
                (item as VodDTO).also {
                    (this.data as VodDetailFragment).also {
                        when {
                            // A category counts as watching only if its title matches categoryTitle exactly;
                            // when no category matches, the item opens its detail screen instead
                            // of playing.
                            it.vodCategory.find { category -> category.title == categoryTitle }?.theme == "watching" -> {
                                it.startActivity(Intent(it.requireContext(), PlaybackActivity::class.java).also { intent ->
                                    val title = when {
                                        // The episode number stands in for the title when the
                                        // Portuguese title is null or empty.
                                        item.portugueseTitle.isNullOrEmpty() -> item.episodeNumber
                                        else -> item.portugueseTitle
                                    }
                                    intent.putExtra("vodName", item.name)
                                    intent.putExtra("title", title)
                                    // Passing the saved time lets playback resume from where the
                                    // item was left.
                                    intent.putExtra("currentTime", item.time)
                                })
                            }

                            else -> {
                                it.startActivity(Intent(it.requireContext(), DetailActivity::class.java).also { intent ->
                                    intent.putExtra("vodName", item.name)
                                    intent.putExtra("title", item.portugueseTitle)
                                })
                            }
                        }
                    }
                }
            }
        }

        return Unit
    }
}
