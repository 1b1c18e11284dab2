/*
 * Passes Media3 player callbacks on to the PlaybackActivity UI, reading and writing flags kept on
 * the activity. For an HLS stream, timeline changes hide the loading indicator, apply the start
 * position once through startPositionApplied and sync the time bar. Reaching STATE_READY clears
 * the error state that onPlayerError sets and schedules a 20-second stall check on the activity
 * handler. On the first READY, guarded by tracksLoaded, it fills the audio and subtitle lists from
 * the HLS multivariant playlist. The play/pause icon and the loading indicator follow the
 * play-when-ready and buffering callbacks.
 */
package app.player

import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.hls.HlsManifest
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import util.formatDuration

@UnstableApi
class PlaybackEventListener(val activity: PlaybackActivity) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        super.onIsPlayingChanged(isPlaying)
        if (isPlaying) activity.onPlaybackStarted()
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        if (activity.player().currentManifest is HlsManifest) {
            activity.trackSelector().setParameters(
                activity.trackSelector()
                    .buildUponParameters()
                    .setRendererDisabled(C.TRACK_TYPE_VIDEO, true),
            )
            activity.loadingIndicator().visibility = View.GONE
            // startPositionApplied limits the start seek to the first HLS timeline change;
            // startPositionSeconds is in seconds, so 90 becomes seekTo(90000).
            if (!activity.startPositionApplied) {
                activity.startPositionApplied = true
                activity.player().seekTo(activity.startPositionSeconds * 1000)
            }
            activity.timeBar().setDuration(activity.player().duration)
            activity.timeBar().setPosition(activity.player().currentPosition)
        }
    }

    override fun onPlayWhenReadyChanged(
        playWhenReady: Boolean,
        reason: Int,
    ) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        // The icon is chosen from isPlaying at the moment of the callback, not from the
        // playWhenReady argument.
        if (activity.player().isPlaying) {
            activity.playPauseButton().setImageResource(R.drawable.pause)
        } else {
            activity.playPauseButton().setImageResource(R.drawable.play)
        }
        activity.loadingIndicator().visibility = View.GONE
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                activity.loadingIndicator().visibility = View.VISIBLE
            }

            Player.STATE_ENDED -> {
                activity.loadingIndicator().visibility = View.GONE
            }

            Player.STATE_READY -> {
                activity.loadingIndicator().visibility = View.GONE
                activity.hasError = false
                activity.errorFrame.visibility = View.GONE
                // READY can be reached many times, so pending handler work is cleared first to
                // keep earlier stall checks from piling up; this also drops anything else posted
                // on that handler.
                activity.handler.removeCallbacksAndMessages(null)
                // This is the position in whole seconds when READY is reached. At 65400 ms it is
                // 65; if the position reads 65900 ms twenty seconds later, the check sees 65 again
                // and restarts at 65000 ms.
                val positionSeconds = activity.player().currentPosition / 1000
                // After 20 seconds, if the position is still in the same whole second and playback
                // is not paused, the player is prepared again and seeked back there. runCatching
                // keeps a failure inside this delayed block from escaping the handler.
                activity.handler.postDelayed({
                    activity.runCatching {
                        activity.player().apply {
                            // Restart playback when the position has not moved since the check was
                            // scheduled, unless the user paused it.
                            if (playWhenReady && currentPosition / 1000 == positionSeconds) {
                                prepare()
                                playWhenReady = true
                                seekTo(positionSeconds * 1000)
                            }
                        }
                    }
                }, 20000)
                activity.player().playWhenReady = true

                activity.player().play()

                // tracksLoaded limits the list building below to the first READY, so reaching
                // READY again after buffering does not duplicate the audio and subtitle options.
                if (!activity.tracksLoaded) {
                    activity.tracksLoaded = true
                    activity.duration.text = activity.player().duration.toLong().formatDuration()
                    activity.initControls()
                    activity.audioList().removeAllViews()
                    activity.subtitlesList.removeAllViews()
                    activity.showControls()
                    activity.playPauseButton().requestFocus()

                    // The cast assumes the current manifest is HLS; any other manifest, or a null
                    // one, makes it throw.
                    activity.audioPlaylist =
                        (activity.player().currentManifest as HlsManifest).multivariantPlaylist.audios
                    if (activity.audioPlaylist.any()) {
                        val seenTracks = mutableSetOf<String>()
                        activity.audioPlaylist.forEachIndexed { i, it ->
                            val trackName = it.name.toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8)
                            // Tracks with the same language and name collapse into one option, so
                            // two "por" tracks named "Main" give a single entry. The last argument
                            // is true only for the playlist's final index.
                            val trackKey = it.format.language + "_" + trackName

                            if (trackKey !in seenTracks) {
                                seenTracks.add(trackKey)
                                activity.addTrackOption(
                                    trackName,
                                    activity.audioList(),
                                    it.groupId,
                                    (i == activity.audioPlaylist.lastIndex),
                                )
                            }
                        }
                        try {
                            // When no audio track is selected yet, the first option is selected;
                            // the catch repeats that selection if the lookup or the first attempt
                            // throws.
                            if (activity.selectedAudioTrack() == null && activity.audioList().childCount != 0) {
                                activity.selectedAudioView = activity.audioList().getChildAt(0) as TextView

                                activity.selectAudioTrack(activity.selectedAudioView!!)
                            }
                        } catch (e: Exception) {
                            if (activity.audioList().childCount != 0) {
                                activity.selectedAudioView = activity.audioList().getChildAt(0) as TextView
                                activity.selectAudioTrack(activity.selectedAudioView!!)
                            }
                        }
                    }
                    activity.closeCaptionList =
                        (activity.player().currentManifest as HlsManifest).multivariantPlaylist.subtitles
                    if (activity.closeCaptionList.any().not()) {
                        // With no subtitles the callback returns here; this is its last step, so
                        // nothing else is skipped.
                        return
                    }
                    activity.closeCaptionList.forEach {
                        activity.addTrackOption(
                            it.name,
                            activity.subtitlesList,
                            it.groupId,
                            false,
                        )
                    }
                }
            }
        }
    }

    /**
     * The hasError set here is reset on the next STATE_READY, which also hides the error frame.
     * Hiding the controls and track panels leaves the retry button as the focused control.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        activity.errorMessage.text = error.localizedMessage
        activity.errorFrame.visibility = View.VISIBLE
        activity.loadingIndicator().visibility = View.GONE
        activity.btnRetry.requestFocus()
        activity.hasError = true
        activity.controlsLayout().visibility = View.GONE
        activity.tracksLayout().visibility = View.GONE
    }
}
