package app.ui

import android.content.Intent

import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.data.remote.responses.VodEpisode
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlin.jvm.internal.Lambda

/**
 * Opens playback or the detail screen for a picked VOD item.
 */
class PlaybackLambda<out T>(val data: T, val id: Int) : Lambda<Any?>(2), Function2<Any?, String, Any?> {

    /**
     * p2 is a category title used only by the VodDetailFragment branch; the return value is always
     * Unit.
     */
    override fun invoke(p1: Any?, p2: String): Any? {
        when (this.id) {
            0 -> {
                (p1 as VodEpisode).also {
                    (this.data as DetailActivity).startActivity(Intent(this.data, PlaybackActivity::class.java).also {
                        it.putExtra("vodName", p1.name)
                        it.putExtra("title", this.data.vodTitle)
                    })
                }
            }

            else -> {
                (p1 as VodDTO).also {
                    (this.data as VodDetailFragment).also {
                        when {
                            // A category counts as watching only if its title matches p2 exactly;
                            // when no category matches, the item opens its detail screen instead
                            // of playing.
                            it.vodCategory.find { category -> category.title == p2 }?.theme == "watching" -> {
                                it.startActivity(Intent(it.requireContext(), PlaybackActivity::class.java).also { intention ->
                                    val title = when {
                                        // The episode number stands in for the title when the
                                        // Portuguese title is null or empty.
                                        p1.portugueseTitle.isNullOrEmpty() -> p1.episodeNumber
                                        else -> p1.portugueseTitle
                                    }
                                    intention.putExtra("vodName", p1.name)
                                    intention.putExtra("title", title)
                                    // Passing the saved time lets playback resume from where the
                                    // item was left.
                                    intention.putExtra("currentTime", p1.time)
                                })
                            }

                            else -> {
                                it.startActivity(Intent(it.requireContext(), DetailActivity::class.java).also { intention ->
                                    intention.putExtra("vodName", p1.name)
                                    intention.putExtra("title", p1.portugueseTitle)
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
