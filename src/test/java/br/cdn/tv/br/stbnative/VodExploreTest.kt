package br.cdn.tv.br.stbnative

import android.app.Activity
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.VodActivity
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.Host
import java.io.File

class VodExploreTest : AppTest() {
    @Before fun tv() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    fun shot(name: String) { try { Host.screenshot(host.top(), File("/tmp/vodshots/$name.png")) } catch (e: Throwable) { println("shot $name: $e") } }
    fun dump(tag: String) { println("=== $tag top=${host.top()?.javaClass?.simpleName} texts=${texts()} focus=${host.top()?.window?.decorView?.findFocus()?.let { it.javaClass.simpleName + " " + (it as? TextView)?.text + " " + Host.texts(host.top()).size }} extras=${host.top()?.intent?.extras?.let { b -> b.keySet().map { it to b.get(it) } }}"); shot(tag) }
    fun key(code: Int, ms: Long = 2000) { val a = host.top(); val used = a.dispatchKeyEvent(KeyEvent(ACTION_DOWN, code))
        val dir = mapOf(KEYCODE_DPAD_UP to View.FOCUS_UP, KEYCODE_DPAD_DOWN to View.FOCUS_DOWN, KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
        val f = a.window.decorView.findFocus()
        println("KEY $code used=$used cf=${a.currentFocus} ff=$f")
        if (!used && dir != null) f?.focusSearch(dir)?.requestFocus(dir)
        a.dispatchKeyEvent(KeyEvent(ACTION_UP, code)); host.run(ms) }

    fun openVod(): VodActivity {
        signIn()
        val main = launch(8000)
        dump("main")
        main.findViewById<View>(R.id.secondNavButton).performClick()
        host.run(5000)
        dump("vod")
        return host.top() as VodActivity
    }

    @Test fun catalogue() {
        openVod()
        key(KEYCODE_DPAD_RIGHT); dump("vod-right")
        key(KEYCODE_DPAD_DOWN); dump("vod-down")
        key(KEYCODE_DPAD_DOWN); dump("vod-down2")
        key(KEYCODE_DPAD_UP); key(KEYCODE_DPAD_UP); key(KEYCODE_DPAD_LEFT); dump("vod-back-first")
        key(KEYCODE_DPAD_CENTER, 4000); dump("watching-play")
    }

    @Test fun failing() {
        signIn(); val main = launch(8000)
        val stopper = SharedPreferences.OnSharedPreferenceChangeListener { _, k -> if (k == "userData") { println("STOPPING"); backend.stop() } }
        prefs.registerOnSharedPreferenceChangeListener(stopper)
        main.findViewById<View>(R.id.secondNavButton).performClick()
        host.run(500); dump("fail0")
        host.run(1000); dump("fail1")
        host.run(4000); dump("fail2")
        host.run(3000); dump("fail3")
    }

    @Test fun search() {
        val vod = openVod()
        key(KEYCODE_BACK); dump("menu")
        key(KEYCODE_DPAD_DOWN); dump("menu-down")
        vod.btnSearch.performClick(); host.run(2000); dump("search")
        val input = vod.findViewById<EditText>(R.id.searchInput)
        val imm = shadowOf(vod.getSystemService(android.view.inputmethod.InputMethodManager::class.java))
        vod.getSystemService(android.view.inputmethod.InputMethodManager::class.java).showSoftInput(input, 0)
        println("IME0 " + imm.isSoftInputVisible)
        input.setText("rio"); host.run(2000); dump("search-rio")
        key(KEYCODE_ENTER, 500)
        println("IME " + imm.isSoftInputVisible)
        key(KEYCODE_DPAD_DOWN); dump("search-down")
        key(KEYCODE_DPAD_CENTER, 4000); dump("search-detail")
    }

    fun openDetail(downs: Int, rights: Int): DetailActivity {
        openVod()
        repeat(downs) { key(KEYCODE_DPAD_DOWN) }
        repeat(rights) { key(KEYCODE_DPAD_RIGHT) }
        dump("before-detail")
        key(KEYCODE_DPAD_CENTER, 4000); dump("detail")
        return host.top() as DetailActivity
    }

    @Test fun detailFree() { openDetail(1, 1); key(KEYCODE_DPAD_CENTER, 3000); dump("play-free") }
    @Test fun detailPaid() { val d = openDetail(1, 0); key(KEYCODE_DPAD_CENTER, 3000); dump("paid-dialog")
        val dlg = ShadowDialog.getLatestDialog(); println("dialog " + dlg?.isShowing + " " + dlg?.window?.decorView?.let { collect(it) })
        key(KEYCODE_DPAD_CENTER, 3000); dump("paid-again")
        backend.markPurchased("ana@example.com", "o-rio"); host.run(6000); dump("paid-after"); println("dialog showing " + dlg?.isShowing + " purchased " + d.isPurchased)
        key(KEYCODE_DPAD_CENTER, 3000); dump("paid-play") }
    @Test fun detailSeries() { val d = openDetail(2, 0); key(KEYCODE_DPAD_DOWN); dump("series-down"); key(KEYCODE_DPAD_CENTER); dump("series-spinner")
        key(KEYCODE_DPAD_DOWN); key(KEYCODE_DPAD_CENTER); dump("series-s2"); println("eps " + d.episodeFragment.items.map { it.name })
        key(KEYCODE_DPAD_DOWN); key(KEYCODE_DPAD_CENTER, 3000); dump("series-ep") }
    @Test fun bruno() {
        val login = launch(4000); dump("login")
        login.findViewById<EditText>(R.id.editText).setText("bruno@example.com")
        login.findViewById<EditText>(R.id.passwordText).setText("senha456")
        login.findViewById<View>(R.id.loginButton).performClick(); host.run(8000); dump("bruno-main")
        println("PREFS " + prefs.all)
        host.top().findViewById<View>(R.id.secondNavButton).performClick(); host.run(5000); dump("bruno-vod")
        key(KEYCODE_DPAD_CENTER, 4000); dump("bruno-detail")
        key(KEYCODE_DPAD_CENTER, 3000); dump("bruno-play")
    }
    fun collect(v: View): List<String> = if (v is TextView) listOf(v.text.toString()) else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { collect(v.getChildAt(it)) } else emptyList()
}
