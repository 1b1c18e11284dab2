package br.cdn.tv.br.stbnative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.guide.ViewHolder
import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity
import br.com.cdntv.presentation.item.ProgramGuideItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Issue 7: the main screen's drawer (categories, a category's channels), navigation buttons and panel. */
class MainScreenTest : AppTest() {
    private val frame = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)

    /** Runs the app for [ms], drawing the window between steps so that the drawer's slide advances. */
    private fun run(ms: Long) {
        for (t in 0 until ms step 50) { host.run(0); host.top().window.decorView.draw(Canvas(frame)) }
    }

    /** Runs the app until [done] holds (the stand-in answers on other threads), at most ten seconds of its time. */
    private fun runUntil(done: () -> Boolean) {
        for (t in 0 until 200) if (!done()) run(50)
    }

    private fun press(code: Int) {
        host.top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        host.top().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        run(1500)
    }

    private fun rows(list: View): List<View> = (list as ViewGroup).let { g -> List(g.childCount) { g.getChildAt(it) } }

    private fun text(view: View, id: Int = View.NO_ID): String =
        (if (id == View.NO_ID) view else view.findViewById<View>(id)).let { (it as TextView).text.toString() }

    /** Ana's live TV, with keys (not touch) moving the focus, as on a TV box. */
    private fun liveTv(): MainActivity {
        signIn()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        return launch(8000) as MainActivity
    }

    @Test
    fun drawerShowsCategoriesThenAChosenCategorysChannelsAndTunesTheChosenChannel() {
        val main = liveTv()
        val b = main.binding
        assertFalse(main.isDrawerOpen())
        press(KeyEvent.KEYCODE_MENU)
        assertTrue(main.isDrawerOpen() && b.mainMenu.isShown)
        assertEquals(listOf("Notícias", "Esportes", "Filmes"), rows(b.categoriesGrid).map { text(it) })
        assertTrue(rows(b.categoriesGrid)[0].isFocused)

        rows(b.categoriesGrid)[1].performClick()
        run(1000)
        assertEquals("Esportes", b.titleText.text.toString())
        val channel = rows(b.channelList).single()
        assertEquals("CDN Esporte", text(channel, R.id.channelName))
        assertTrue(channel.isFocused && b.childMenu.isShown && !b.mainMenu.isShown)

        channel.performClick()
        run(1000)
        // the channel's stream is asked for, and its logo was fetched for the list
        val asked = { backend.requests().let { r -> r.any { it.startsWith("GET /stream/201?") } && "GET /logos/201.png_200_200" in r } }
        runUntil(asked)
        assertTrue(asked())
        assertFalse(main.isDrawerOpen())
        val player = main.supportFragmentManager.fragments.single { it is PlayerFragment } as PlayerFragment
        assertEquals("CDN Esporte", player.currentChannel?.name)

        // ENTER reopens the drawer on the channel list with the back button focused; back returns to the categories
        press(KeyEvent.KEYCODE_ENTER)
        assertTrue(main.isDrawerOpen() && b.childMenu.isShown && b.backButton.isFocused)
        b.backButton.performClick()
        run(1000)
        assertTrue(b.mainMenu.isShown && !b.childMenu.isShown)
        assertTrue(rows(b.categoriesGrid)[0].isFocused)
    }

    @Test
    fun navigationButtonsLightUpWhileFocusedAndOpenProfileAndVod() {
        val main = liveTv()
        val b = main.binding
        press(KeyEvent.KEYCODE_MENU)
        val buttons = listOf(b.firstNavButton, b.secondNavButton, b.titleText)
        for (focused in buttons) {
            focused.requestFocus()
            run(300)
            assertEquals(buttons.map { if (it == focused) Color.BLACK else Color.WHITE }, buttons.map { it.currentTextColor })
        }
        val started = { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className }
        b.firstNavButton.performClick()
        assertEquals(ProfileActivity::class.java.name, started())
        b.secondNavButton.performClick()
        assertEquals(VodActivity::class.java.name, started())
    }

    @Test
    fun panelShowsTheGuideWithTheProgrammesOnAirMarkedAndRefreshesItEveryInterval() {
        val main = liveTv()
        val b = main.binding
        press(KeyEvent.KEYCODE_ENTER) // the first ENTER fills the channel list
        b.backButton.performClick()
        run(1000)
        b.thirdNavButton.performClick()
        run(500)
        val grid = b.fragmentContainer.findViewById<RecyclerView>(R.id.programGrid)
        runUntil { grid.childCount == 5 }
        assertTrue(b.playerContainer.isShown && !b.channelListContainer.isShown)
        val guide = rows(grid)
        assertEquals(listOf("1 CDN Notícias", "2 CDN Rádio", "20 CDN Cinema", "10 CDN Esporte", "21 CDN Terror"),
            guide.map { text(it, R.id.guideChannelName) })
        for (id in listOf(101, 102, 201, 301, 302)) assertTrue(backend.requests().any { it.startsWith("GET /guide/$id?") })
        val programmes = guide.flatMap { rows(it.findViewById<RecyclerView>(R.id.innerRecyclerView)) }.map { it as ProgramGuideItemView }
        assertTrue(rows(guide[0].findViewById(R.id.innerRecyclerView)).map { text(it).substring(6) }
            .all { it in listOf("Jornal da Manhã", "Notícias do Meio-dia", "Debate Aberto", "Jornal da Noite") })

        // The clock and the on-air marks are set again within UPDATE_INTERVAL_MS (DispatchRunnable kind 1 reposts itself)
        val clock = b.fragmentContainer.findViewById<TextView>(R.id.guideClock)
        clock.text = ""
        programmes.forEach { it.isSelected = false }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewHolder.UPDATE_INTERVAL_MS))
        assertTrue(clock.text.matches(Regex("\\d\\d:\\d\\d")))
        val now = System.currentTimeMillis()
        programmes.forEach { assertEquals(now >= it.schedule!!.startTimeMillis && now < it.schedule!!.endTimeMillis, it.isSelected) }
        assertEquals(guide.size, programmes.count { it.isSelected })

        // The title button leaves the panel for the channel list, its first channel focused
        b.titleText.performClick()
        run(1000)
        assertTrue(b.channelList.isShown && !b.playerContainer.isShown)
        assertTrue(rows(b.channelList)[0].isFocused)
    }
}
