package br.cdn.tv.br.stbnative

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** VOD playback, reached from the catalogue: source, controls, track lists, scrubbing, errors, next episode. */
class PlaybackTest : AppTest() {
    /**
     * Depth first, with each view ahead of its children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(list: ViewGroup) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    /** From live TV, opens the VOD catalogue and chooses the item [title] of row [row]. */
    private fun choose(title: String, row: Int = 0) {
        signIn()
        launch(8000)
        openFromDrawer(R.id.secondNavButton)
        host.run(4000)
        val shown = { views(host.top().window.decorView).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == title } }
        // The row is scrolled to on every round, since its items are bound and shown only once on
        // screen.
        runUntil { (views(host.top().window.decorView).first { it is RecyclerView } as RecyclerView).scrollToPosition(row); shown() != null }
        // This walks up from the text to the first ancestor with a click listener. If there is
        // none, first() throws.
        generateSequence(shown()) { it.parent as? View }.first(View::hasOnClickListeners).performClick()
    }

    /**
     * A full click is a DOWN followed by an UP; the handler's return values are ignored.
     */
    private fun press(dispatch: (KeyEvent) -> Boolean, code: Int) {
        dispatch(KeyEvent(KeyEvent.ACTION_DOWN, code))
        dispatch(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /** Runs the app in steps of [step] ms until [done], for at most 90 s. */
    private fun runUntil(step: Long = 250, done: () -> Boolean) {
        var t = 0L
        // Each round adds step + 50 to t. With the default 250 that is 300 per round, or 300
        // rounds to 90000; with step 0 it is 1800 rounds. Unlike the live-TV helper, this one
        // fails when done never holds.
        while (!done() && t < 90000) t += 50 + step.also { host.run(it) }
        assertTrue(done())
    }

    /**
     * This throws ClassCastException if the top screen is not playback.
     */
    private fun player(): PlaybackActivity = host.run(500) as PlaybackActivity

    @Test
    fun filmPlaysWithItsTracksScrubsAndFinishesAtTheEnd() {
        choose("Curta Livre", 1)
        runUntil { (host.top() as? DetailActivity)?.btnPlay?.isShown == true }
        press((host.top() as DetailActivity).btnPlay::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_CENTER)
        val p = player()
        runUntil { p.tracksLoaded }
        // The token is the one stored in userData; the playlist request must carry it in its t
        // parameter.
        val token = JSONObject(prefs.getString("userData", null)!!).getString("token")
        assertTrue("GET /media/v/curta-livre/a/playlist.m3u8?vod=curta-livre&t=$token" in backend.requests())
        assertEquals(listOf(p.intent.getStringExtra("title"), "01:00"), listOf(p.title.text.toString(), p.duration.text.toString()))
        assertEquals(listOf("Português", "English"), texts(p.audioList()))
        assertTrue(p.audioList().getChildAt(0).isSelected)
        assertEquals(listOf("pt"), p.trackSelector().parameters.preferredAudioLanguages)
        assertEquals(listOf("Legendas PT"), texts(p.subtitlesList))
        // Each Right on the time bar scrubs 10 s ahead; the seek follows when the scrub stops.
        val before = p.player().currentPosition
        (p.timeBar() as View).requestFocusFromTouch()
        // Four presses at 10 s each make 40 s. The 39000 check below leaves 1 s of slack.
        repeat(4) { press(p::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_RIGHT) }
        host.run(1500)
        assertTrue(p.player().currentPosition >= before + 39000) // the bar shows the position of up to 1 s ago
        runUntil { host.top() is DetailActivity }
    }

    @Test
    fun unboughtTitleShowsTheErrorAndRetryPlaysFromTheSavedTime() {
        choose("O Rio") // the "watching" row: straight to playback, from 1200 s
        val p = player()
        runUntil { p.errorFrame.isShown }
        assertTrue(p.btnRetry.isShown)
        backend.markPurchased("ana@example.com", "o-rio")
        p.btnRetry.performClick()
        runUntil { p.player().isPlaying }
        assertFalse(p.errorFrame.isShown)
        // The saved time of 1200 s is 1200000 ms. The window allows 30 s of play after the seek.
        assertTrue(p.player().currentPosition in 1200000L..1230000L)
        // Paused as soon as it plays, it stays paused past the stall check 20 s after it became ready
        remote(KeyEvent.KEYCODE_DPAD_CENTER) // play/pause, focused with the controls shown
        // 21 s takes the clock past the stall check made 20 s after the player became ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        host.run(500)
        assertFalse(p.player().playWhenReady || p.player().isPlaying)
        remote(KeyEvent.KEYCODE_DPAD_CENTER) // brings back the hidden controls
        remote(KeyEvent.KEYCODE_DPAD_CENTER) // plays again
        runUntil { p.player().isPlaying }

        // Shortly before the token expires it is renewed, and a source that carries it replaces the old one
        val renewed = { JSONObject(prefs.getString("userData", null)!!).getString("token") }
        val old = renewed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(55))
        runUntil { renewed() != old && "t=${renewed()}" in "${p.player().currentMediaItem?.localConfiguration?.uri}" }
        // A count of one shows the renewed source replaced the old item rather than being added
        // after it.
        assertEquals(1, p.player().mediaItemCount)
    }

    @Test
    fun episodeNearItsEndCountsDownAndPlaysTheNextOne() {
        backend.markPurchased("ana@example.com", "mar-aberto")
        choose("Mar Aberto", 2)
        runUntil { (host.top() as? DetailActivity)?.btnEpisode?.isShown == true }
        press((host.top() as DetailActivity).btnEpisode::dispatchKeyEvent, KeyEvent.KEYCODE_DPAD_CENTER)
        val p = player()
        runUntil { p.countdownOverlay().isShown }
        // The countdown must appear at 14 to 17 s into the 30 s episode.
        assertTrue(p.player().currentPosition in 14000L..17000L) // of 30 s
        runUntil { p.viewModel().nextEpisode.value != null }
        assertEquals("mar-aberto-s01e02", p.viewModel().nextEpisode.value!!.name)
        assertEquals("Próximo episódio", p.tvCountdown.text.toString())
        // A position check while the next episode's source still loads must not end playback.
        runUntil(0) { "s01e02" in "${p.player().currentMediaItem?.localConfiguration?.uri}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(p.isFinishing)
        runUntil { p.player().isPlaying }
        assertEquals("A Travessia", p.title.text.toString())
        // the last episode of a season is followed by the first of the next
        runUntil { p.title.text.toString() == "Tempestade" }
        runUntil { p.viewModel().nextEpisode.value?.name == "mar-aberto-s02e01" }
    }
}
