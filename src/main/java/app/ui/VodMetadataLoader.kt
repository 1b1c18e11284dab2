/*
 * Fetches metadata for one VOD by its name and fills the detail fragment's views with it. The
 * service call runs on the caller's dispatcher, and every view change runs inside
 * withContext(Dispatchers.Main) because the fragment starts this work on Dispatchers.IO. A
 * successful result is shown as a single title when there is no data or no seasons, and otherwise
 * as a series built from its seasons map.
 */
package app.ui

import android.view.animation.AnimationUtils
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodDTO
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import br.cdn.tv.br.stbnative.utils.getImage
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadVodMetadata(
    service: VodService,
    vod: VodDTO,
    fragment: VodDetailFragment,
    config: Config
) {
    val resource = service.vodMetadata(vod.name)
    when (resource.status) {
        // Errors are only printed to standard output and the views keep what they already show;
        // any status other than ERROR or SUCCESS does nothing.
        Status.ERROR -> println("Ocorreu um erro ao carregar os vods")
        Status.SUCCESS -> {
            withContext(Dispatchers.Main) {

                // A single animation instance is started on all three views, so they fade in
                // together.
                val fadeInAnimation = AnimationUtils.loadAnimation(fragment.context, R.anim.load)

                fragment.multimedia.startAnimation(fadeInAnimation)
                fragment.description.startAnimation(fadeInAnimation)
                fragment.title.startAnimation(fadeInAnimation)

                fragment.multimedia.alpha = 1f
                fragment.description.alpha = 1f
                fragment.title.alpha = 1f

                fragment.contentVisible = false

                val baseUrl = config.get(PropertiesEnum.BASE_URL)
                // The image path is the configured base URL, then /images/, then the VOD name,
                // then a fixed _thumbnail.png_640_360 suffix.
                val fullImageUrl = "$baseUrl/images/${vod.name}_thumbnail.png_640_360"
                // Banner image with a 300 ms cross-fade
                val fadeFactory = DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build()
                // Disk caching is turned off, so Glide neither reads this banner from its disk
                // cache nor writes it there.
                getImage(fullImageUrl, fragment.requireContext())
                    .load(fullImageUrl).transition(
                        DrawableTransitionOptions.withCrossFade(fadeFactory)
                    )
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(fragment.imgBanner)

                // Falls back to the episode number when the Portuguese title is null or empty.
                if (vod.portugueseTitle.isNullOrEmpty()) {
                    fragment.title.text = vod.episodeNumber
                } else {
                    fragment.title.text = vod.portugueseTitle
                }

                // No data, or data without seasons, is shown as a single title with a running
                // time; anything else is shown as a series with a season count.
                if (resource.data == null || resource.data.seasons == null) {
                    fragment.description.text = parseHtml(
                        if (resource.data?.metadata?.synopsisSummary.isNullOrEmpty()) {
                            resource.data?.metadata?.synopsis
                        } else {
                            resource.data?.metadata?.synopsisSummary
                        }
                    )
                    fragment.releaseYear.text = resource.data?.metadata?.year.toString()
                    fragment.ageRestriction.setBackgroundResource(fragment.ageRatingDrawable(resource.data?.metadata?.ageRating!!))

                    // Leftover seconds are dropped: 5400 gives 1h30min, 3600 gives 1h, 3599 gives
                    // 59min, and anything under 60 seconds leaves the text empty.
                    val durationInSeconds = resource.data!!.video_duration!!.toInt()
                    val hours = durationInSeconds / 3600
                    val minutes = (durationInSeconds % 3600) / 60

                    val size = StringBuilder()
                    if (hours > 0) size.append("${hours}h")
                    if (minutes > 0) size.append("${minutes}min")

                    fragment.movieSize.text = "$size"
                    fragment.genre.text = resource.data!!.metadata!!.genres[0].name
                } else {
                    // The series branch reads synopsis, year and rating from the top level of the
                    // data, not from its metadata object.
                    val seasonsCount = resource.data.seasonsCount
                    fragment.description.text = parseHtml(
                        if (resource.data.synopsisSummary.isNullOrEmpty()) {
                            resource.data.synopsis
                        } else {
                            resource.data.synopsisSummary
                        }
                    )

                    fragment.releaseYear.text = resource.data.year.toString()
                    fragment.ageRestriction.setBackgroundResource(fragment.ageRatingDrawable(resource.data.ageRating!!))
                    // Shows the count, then the localized season word, then "(s)"; for example, 3
                    // seasons show 3, a space, that word and (s).
                    fragment.movieSize.text = "${seasonsCount.toString()} ${fragment.getString(R.string.temporadas)}(s)"
                    // Genre comes from the first episode of the first season
                    fragment.genre.text = resource.data.seasons.entries.first().value.entries.first().value.metadata!!.genres[0].name
                }
            }
        }

        else -> {}
    }
}
