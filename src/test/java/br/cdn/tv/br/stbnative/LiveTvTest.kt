package br.cdn.tv.br.stbnative

import android.app.AlertDialog
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.KeyEvent
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import stubs.Host
import java.io.File

class LiveTvTest : AppTest() {
    private fun key(code: Int, ms: Long = 300) {
        host.top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        host.top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        host.run(ms)
    }

    private fun dump(tag: String) {
        val a = host.top()
        val f = (a as? MainActivity)?.supportFragmentManager?.fragments?.firstOrNull { it is PlayerFragment } as PlayerFragment?
        val p = f?.exoView?.player
        println("=== $tag ${a.javaClass.simpleName} fin=${a.isFinishing} ${texts(a)}")
        println("    uri=${p?.currentMediaItem?.localConfiguration?.uri} state=${p?.playbackState} err=${p?.playerError} cur=${f?.currentChannel?.name} toast=${ShadowToast.getTextOfLatestToast()}")
        val d = ShadowDialog.getLatestDialog() as AlertDialog?
        println("    dialog=${d?.isShowing} ${d?.let { shadowOf(it).title }} ${d?.let { shadowOf(it).message }}")
        Host.screenshot(a, File("/tmp/t6/$tag.png"))
    }

    fun registerDecoders() {
        MediaCodecUtil.clearDecoderInfoCache()
        fun add(name: String, mime: String) {
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }).setIsEncoder(false)
            if (mime.startsWith("video")) caps.setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel62 }))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps.build()).build())
            ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(250_000, 250_000) { inp, out -> out.put(inp) })
        }
        add("test.avc.decoder", "video/avc")
        add("test.aac.decoder", "audio/mp4a-latm")
    }

    @Test
    fun exploreDecoders() {
        registerDecoders()
        signIn()
        launch(8000)
        dump("d-start")
        for (i in 1..12) { host.run(2500); dump("d-$i") }
        println(backend.requests().filter { "stream" in it || "live" in it })
    }

    @Test
    fun exploreStop() {
        signIn()
        launch(8000)
        backend.stop()
        key(KeyEvent.KEYCODE_DPAD_UP, 1000)
        dump("s-up")
        host.run(5000)
        dump("s-5")
        host.run(6000)
        dump("s-11")
    }
}
