package br.cdn.tv.br.stbnative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.test.platform.app.InstrumentationRegistry
import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Host
import java.io.File

class MainScreenTest : AppTest() {
    private val bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)

    private fun step(ms: Long) {
        var t = 0L
        while (t < ms) { host.run(0); host.top().window.decorView.draw(Canvas(bitmap)); t += 50 }
    }

    private fun key(code: Int, ms: Long = 1500) {
        host.top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        host.top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        step(ms)
    }

    private fun rows(g: ViewGroup): List<View> = List(g.childCount) { g.getChildAt(it) }

    private fun dump(tag: String) {
        val a = host.top()
        val m = a as? MainActivity
        val f = m?.supportFragmentManager?.fragments?.firstOrNull { it is PlayerFragment } as PlayerFragment?
        println("=== $tag ${a.javaClass.simpleName} touch=${a.window.decorView.isInTouchMode} focus=${a.window.decorView.findFocus()?.let { it.javaClass.simpleName + "#" + (try { a.resources.getResourceEntryName(it.id) } catch (e: Exception) { "?" }) + ":" + (it as? TextView)?.text }}")
        if (m != null) {
            val b = m.binding
            println("    drawer=${m.isDrawerOpen()} visible=${b.drawerLayout.isDrawerVisible(GravityCompat.START)} main=${b.mainMenu.visibility} child=${b.childMenu.visibility} title=${b.titleText.text} cur=${f?.currentChannel?.name}")
            println("    cats=${rows(b.categoriesGrid).map { (it as TextView).text }} chans=${rows(b.channelList).map { it.findViewById<TextView>(R.id.channelName).text to it.isFocused }}")
            println("    nav colors=${listOf(b.firstNavButton, b.secondNavButton, b.thirdNavButton).map { Integer.toHexString(it.currentTextColor) + "/" + it.isFocused }} titleColor=${Integer.toHexString(b.titleText.currentTextColor)}")
            println("    frags=${m.supportFragmentManager.fragments.map { it.javaClass.simpleName }} playerC=${b.playerContainer.visibility} listC=${b.channelListContainer.visibility}")
        }
        println("    texts=${texts(a)}")
        Host.screenshot(a, File("/tmp/t7/$tag.png"))
    }

    @Test
    fun explore() {
        File("/tmp/t7").mkdirs()
        signIn()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val main = launch(8000) as MainActivity
        dump("0-start")
        key(KeyEvent.KEYCODE_MENU)
        dump("1-menu")
        val esportes = rows(main.binding.categoriesGrid).first { (it as TextView).text == "Esportes" }
        esportes.performClick(); step(1000)
        dump("2-esportes")
        rows(main.binding.channelList).first().performClick(); step(2000)
        dump("3-channel")
        key(KeyEvent.KEYCODE_ENTER)
        dump("4-enter")
        main.binding.backButton.performClick(); step(1000)
        dump("5-back")
        main.binding.firstNavButton.requestFocus(); step(300)
        dump("6-nav1")
        main.binding.secondNavButton.requestFocus(); step(300)
        dump("7-nav2")
        main.binding.titleText.requestFocus(); step(300)
        dump("7b-title")
        main.binding.firstNavButton.performClick()
        println("started: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component)
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        main.binding.secondNavButton.performClick()
        println("started: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component)
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        main.binding.thirdNavButton.performClick(); step(3000)
        dump("8-panel")
        println(backend.requests().filter { "guide" in it })
        step(62000)
        dump("9-panel-later")
        main.binding.titleText.performClick(); step(1000)
        dump("10-back-to-list")
    }
}
