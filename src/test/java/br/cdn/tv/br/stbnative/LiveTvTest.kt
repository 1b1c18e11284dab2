/*
 * Drives live TV through MainActivity's PlayerFragment against the local test backend. Each test
 * stores a session with signIn, launches the app and sends keys. It then watches the stream URL
 * the player holds, the backend's request log, dialogs and toasts. The helpers read the current
 * fragment and player on each call, since the activity can change during a test. A TCP Relay takes
 * the server away and brings it back, a SecurityManager keeps the JVM alive when the app exits,
 * and codec shadows give the player decoders.
 */
package br.cdn.tv.br.stbnative

import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.KeyEvent
import android.view.KeyEvent.*
import androidx.media3.common.Player
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import stubs.StartApp
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import kotlin.concurrent.thread

/** Live TV (PlayerFragment), from the app's start with a stored session of ana (five channels). */
class LiveTvTest : AppTest() {
    /**
     * Looked up on every access, so it follows a new MainActivity after returning from another
     * screen; it throws if no PlayerFragment is attached.
     */
    private val fragment get() = (host.top() as MainActivity).supportFragmentManager.fragments.first { it is PlayerFragment } as PlayerFragment
    private val player get() = fragment.exoView.player!!
    /**
     * Gives the text "null" when nothing is loaded, so the contains checks just fail instead of
     * throwing.
     */
    private fun playing() = player.currentMediaItem?.localConfiguration?.uri.toString()
    /**
     * The latest dialog the app created, shown or not; callers check isShowing.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?
    private fun streams() = backend.requests().count { it.startsWith("GET /stream/101?") }

    /**
     * Each code goes down and then up, straight to the activity, with none of the focus search
     * that remote does.
     */
    private fun key(vararg codes: Int) = codes.forEach {
        host.top().dispatchKeyEvent(KeyEvent(ACTION_DOWN, it))
        host.top().dispatchKeyEvent(KeyEvent(ACTION_UP, it))
    }

    /**
     * Polls the app in 100 ms steps until cond holds or the counter passes ms, then asserts cond,
     * so a timeout fails the test here.
     */
    private fun until(ms: Long = 5000, cond: () -> Boolean) {
        var t = 0L
        while (!cond() && t < ms) { host.run(100); t += 150 }
        assertTrue(cond())
    }

    /**
     * signIn stores the session before launch; the 8 s run gives the channels and the first stream
     * time to load.
     */
    private fun start() { signIn(); launch(8000) }

    /**
     * Decoder lookups are cached across tests, and clearing them keeps decoders registered in one
     * test out of the next.
     */
    @After
    fun forgetDecoders() = MediaCodecUtil.clearDecoderInfoCache()

    @Test
    fun firstChannelPlaysTheStreamTheStandInGivesForTheToken() {
        start()
        // The token the app sent when asking for channel 101's stream; single fails if it asked
        // more than once.
        val token = backend.requests().single { it.startsWith("GET /stream/") }.substringAfter("GET /stream/101?token=")
        // The player must hold the backend's playlist URL carrying that same token.
        assertEquals("${backend.url()}/live/101/playlist.m3u8?t=$token", playing())
        until { player.playbackState == Player.STATE_READY } // the player loads on its own thread
        assertTrue(backend.requests().any { it.startsWith("GET /drm?token=") }) // DRM licence asked at player start
    }

    @Test
    fun upAndDownZapThroughTheCategory() {
        start()
        key(KEYCODE_DPAD_DOWN) // long after the last key: tunes at once, round to the last channel
        until { "/live/302/" in playing() }
        assertTrue("CDN Terror" in texts() && "AGORA" !in texts()) // rated 18: no EPG
        key(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP) // quick presses: the zap timer tunes where they stop
        // After 600 ms the overlay already names the target channel, but the stream has not
        // switched yet: tuning waits for the zap timer.
        host.run(600)
        assertTrue("CDN Rádio" in texts() && "/live/102/" !in playing())
        until { "/live/102/" in playing() }
    }

    @Test
    fun typedNumberTunesThatChannelOrShowsNotFound() {
        start()
        key(KEYCODE_1, KEYCODE_0)
        host.run(300)
        assertEquals("10", fragment.playerBinding.channelInput.text.toString())
        // OK tunes the typed number at once; here number 10 plays stream 201, so channel numbers
        // and stream ids differ.
        key(KEYCODE_DPAD_CENTER)
        until { "/live/201/" in playing() }
        assertTrue("CDN Esporte" in texts())
        key(KEYCODE_9, KEYCODE_9) // no OK: the 5 s pause looks the number up
        // 5.5 s passes the 5 s pause; 99 matches no channel, so a toast shows and the stream stays
        // on 201.
        host.run(5500)
        assertEquals("Canal não encontrado", ShadowToast.getTextOfLatestToast())
        assertTrue("/live/201/" in playing())
    }

    @Test
    fun backFromTheProfileShowsLiveTvPlayingAgainAndKeysZap() {
        start()
        openFromDrawer(R.id.firstNavButton)
        host.run(1000)
        // BACK leaves the profile; up to 20 s allows the player to become ready again on channel
        // 101.
        remote(KEYCODE_BACK)
        until(20000) { host.top() is MainActivity && player.playbackState == Player.STATE_READY && "/live/101/" in playing() }
        assertTrue(fragment.exoView.isShown)
        remote(KEYCODE_BACK) // closes the drawer the profile was chosen in
        runDrawing(1500)
        // The drawer must be closed before the UP that follows, which must zap to 102.
        assertFalse((host.top() as MainActivity).isDrawerOpen())
        key(KEYCODE_DPAD_UP)
        until { "/live/102/" in playing() }
    }

    @Test
    fun infoOverlayShowsChannelAndNowAndNextFromTheGuide() {
        start()
        // Takes the guide path the app itself requested for channel 101, then fetches the same
        // programme list directly to build the expected rows.
        val guide = backend.requests().first { it.startsWith("GET /guide/101?") }.removePrefix("GET ")
        val g = OkHttpClient().newCall(Request.Builder().url(backend.url() + guide).build()).execute().use { JSONArray(it.body!!.string()) }
        // Guide times are Unix seconds, formatted in the default time zone; 3600 shows as 01:00
        // when that zone is UTC.
        fun hhmm(s: Long) = SimpleDateFormat("HH:mm").format(Date(s * 1000))
        fun row(i: Int) = g.getJSONObject(i).let { listOf(hhmm(it.getLong("start")), " - ", hhmm(it.getLong("end")), it.getString("title")) }
        // True when the overlay's texts hold, adjacent and in order, number 1, the channel name,
        // the label, row i, "A SEGUIR" and row i+1.
        fun shows(label: String, i: Int) = Collections.indexOfSubList(texts(), listOf("1", " - ", "CDN Notícias", label) + row(i) + "A SEGUIR" + row(i + 1)) >= 0
        assertTrue(shows("AGORA", 0))
        assertTrue("GET /logos/101.png_200_200" in backend.requests())
        // RIGHT moves the overlay one programme ahead, so the label reads A SEGUIR and the rows
        // shift by one; LEFT goes back.
        key(KEYCODE_DPAD_RIGHT)
        host.run(300)
        assertTrue(shows("A SEGUIR", 1))
        key(KEYCODE_DPAD_LEFT)
        host.run(300)
        assertTrue(shows("AGORA", 0))
    }

    @Test
    fun streamFailureShowsReconnectCountdownThenReconnects() {
        registerDecoders() // with decoders the player needs segments, which the stand-in does not serve
        signIn()
        // Only 500 ms at launch: the test then waits for the failure dialog, not for playback.
        launch(500)
        until(20000) { dialog()?.isShowing == true }
        val d = dialog()!!
        assertEquals("Erro de conexão", shadowOf(d).title)
        // Reads the remaining seconds from the message, so "Reconectando em 7 s" gives 7; the !!
        // fails the test if the text has another form.
        val seconds = { Regex("Reconectando em (\\d+) s").matchEntire(shadowOf(d).message)!!.groupValues[1].toInt() }
        val first = seconds()
        host.run(2000)
        assertTrue(seconds() < first)
        until(11000) { !d.isShowing } // the countdown reconnects: a new player asks for the stream again
        // A second stream request and a non-idle player show that the reconnect built a new
        // player.
        until { streams() == 2 && player.playbackState != Player.STATE_IDLE }
        until(20000) { dialog() !== d && dialog()?.isShowing == true }
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick() // Retry reconnects at once
        // The third stream request comes from Retry, without waiting for the countdown.
        until { streams() == 3 }
    }

    @Test
    fun zapWithTheServerDownCountsDownAgainUntilItIsBackThenPlays() {
        // The relay forwards to the backend's port, taken as the text after the last colon of its
        // URL.
        val relay = Relay(backend.url().substringAfterLast(':').toInt())
        // The app talks to the relay, so switching the relay off takes the server away while the
        // backend keeps running.
        StartApp.pointConfigurationAt("https://127.0.0.1:${relay.port}")
        start()
        // Switched off after the first stream loads, so only the zap below meets the dead server.
        relay.off()
        key(KEYCODE_DPAD_UP)
        var last: AlertDialog? = null
        for (round in 1..3) { // each failed reconnect opens a new dialog, which counts down again
            until(15000) { dialog() !== last && dialog()?.isShowing == true }
            last = dialog()
            host.run(2000)
            // Each new dialog counts from the start; after 2 s its seconds must lie from 1 to 8,
            // and the message is printed if they do not.
            assertTrue(shadowOf(last).message.toString(), shadowOf(last).message.matches(Regex("Reconectando em [1-8] s")))
            if (round == 3) relay.on()
        }
        until(15000) { !last!!.isShowing && player.playbackState == Player.STATE_READY && "/live/101/" in playing() }
        relay.off()
    }

    /** A plain TCP pass-through to the stand-in on [target], switched off (connections refused) and on again on the same port. */
    class Relay(private val target: Int) {
        /**
         * Port 0 picks a free loopback port, and every later on call reuses it.
         */
        private var server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val port = server.localPort
        /**
         * Accept threads add to this list while off iterates it, so the iteration holds the list's
         * lock.
         */
        private val open = Collections.synchronizedList(mutableListOf<Socket>())

        init { on(server) }

        /**
         * The default argument rebinds the same port; each call starts its own daemon accept
         * thread.
         */
        fun on(socket: ServerSocket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            server = socket
            thread(isDaemon = true) {
                while (true) {
                    // accept throws once off closes the socket, which ends this thread.
                    val client = try { socket.accept() } catch (e: IOException) { break }
                    val backend = Socket(InetAddress.getLoopbackAddress(), target)
                    open += listOf(client, backend)
                    // One pipe per direction, so each side's bytes reach the other.
                    pipe(client, backend)
                    pipe(backend, client)
                }
            }
        }

        /**
         * Closing the listener ends the accept thread; closing every tracked connection makes
         * their pipes stop.
         */
        fun off() {
            server.close()
            synchronized(open) { open.forEach(Socket::close) }
        }

        /**
         * Copies until end of stream or an error, then closes both sockets, which also stops the
         * opposite pipe.
         */
        private fun pipe(from: Socket, to: Socket) = thread(isDaemon = true) {
            try { from.getInputStream().copyTo(to.getOutputStream()) } catch (e: IOException) {}
            from.close()
            to.close()
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesTheApp() {
        start()
        val main = host.top()
        key(KEYCODE_BACK)
        host.run(500)
        assertTrue("Pressione voltar novamente para sair" in texts())
        // The next press comes 3 s after the first, past the two-second window.
        host.run(2500)
        key(KEYCODE_BACK) // the window has passed: only warns again
        host.run(500)
        assertFalse(main.isFinishing)
        System.setSecurityManager(NoExit()) // the app ends its process after finish(): keep the test JVM
        try {
            // This press falls within two seconds of the previous one; the exit it triggers
            // becomes a SecurityException, which is caught.
            key(KEYCODE_BACK)
            host.run(500)
        } catch (e: SecurityException) {
        } finally {
            // Restored in finally, so later tests can exit normally.
            System.setSecurityManager(null)
        }
        assertTrue(main.isFinishing)
    }

    /**
     * Allows every permission check and refuses only exit, putting its status in the message.
     */
    class NoExit : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }

    /** Robolectric codec shadows stand in for the device's H.264 and AAC decoders. */
    private fun registerDecoders() {
        // Cleared first, so the player looks decoders up again and sees the ones added here.
        MediaCodecUtil.clearDecoderInfoCache()
        for ((name, mime) in listOf("avc" to "video/avc", "aac" to "audio/mp4a-latm")) {
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(false)
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
            // Only avc also declares a colour format and the High profile at level 6.2.
            if (name == "avc") caps.setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).setProfileLevels(
                arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62 }))
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps.build()).build())
            // Each shadow decoder copies its input buffer to the output unchanged.
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(250_000, 250_000) { i, o -> o.put(i) })
        }
    }
}
