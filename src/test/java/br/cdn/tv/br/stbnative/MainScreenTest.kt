/*
 * Robolectric tests that drive the live-TV screen with remote key codes and check its drawer,
 * navigation buttons, tuning and guide panel. Each test starts through liveTv. It then alternates
 * press, which sends one key and runs the app for 1500 ms, with assertions on views reached
 * through the activity's binding, rows and text. Tuning is also checked away from the views: in
 * the backend's request log, the stored "channel" preference and the URI of the PlayerFragment's
 * current media item.
 */
package br.cdn.tv.br.stbnative

import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import java.util.Collections

/** Issue 7: the main screen's drawer (categories, a category's channels), navigation buttons and panel. */
class MainScreenTest : AppTest() {
    /** Runs the app until [done] holds (the stand-in answers on other threads), at most ten seconds of its time. */
    private fun runUntil(done: () -> Boolean) {
        // Polls done before each step and stops drawing once it holds. After 200 steps it simply
        // returns without failing, so a caller must assert the condition itself.
        for (t in 0 until 200) if (!done()) runDrawing(50)
    }

    /**
     * Each key is followed by runDrawing(1500), so the focus moves and screen changes the key
     * causes are in place before the next assertion.
     */
    private fun press(code: Int) {
        remote(code)
        runDrawing(1500)
    }

    private fun rows(list: View): List<View> = (list as ViewGroup).let { g -> List(g.childCount) { g.getChildAt(it) } }

    /**
     * Without an id, the view itself must be a TextView. With one, a missing or non-text view
     * fails the cast and so the test.
     */
    private fun text(view: View, id: Int = View.NO_ID): String =
        (if (id == View.NO_ID) view else view.findViewById<View>(id)).let { (it as TextView).text.toString() }

    /** Ana's live TV. */
    private fun liveTv(): MainActivity {
        signIn()
        // signIn must come first. launch(8000) is cast to MainActivity, so starting on any other
        // screen fails here.
        return launch(8000) as MainActivity
    }

    @Test
    fun drawerShowsCategoriesThenAChosenCategorysChannelsAndTunesTheChosenChannelInThatList() {
        val main = liveTv()
        val b = main.binding
        assertFalse(main.isDrawerOpen())
        press(KeyEvent.KEYCODE_MENU)
        assertTrue(main.isDrawerOpen() && b.mainMenu.isShown)
        assertEquals(listOf("Notícias", "Esportes", "Filmes"), rows(b.categoriesGrid).map { text(it) })
        assertTrue(rows(b.categoriesGrid)[0].isFocused)

        // CENTER on the focused first category replaces the category grid with that category's
        // channel list, titled with its name.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Notícias", b.titleText.text.toString())
        assertEquals(listOf("CDN Notícias", "CDN Rádio", "CDN Cinema"), rows(b.channelList).map { text(it, R.id.channelName) })
        assertTrue(rows(b.channelList)[0].isFocused && b.childMenu.isShown && !b.mainMenu.isShown)

        // Two DOWNs move focus from row 0 to row 2, so the CENTER below tunes the third listed
        // channel, whose id 301 the request check looks for.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // the channel's stream is asked for, and its logo was fetched for the list
        val asked = { backend.requests().let { r -> r.any { it.startsWith("GET /stream/301?") } && "GET /logos/301.png_200_200" in r } }
        runUntil(asked)
        assertTrue(asked())
        assertFalse(main.isDrawerOpen())
        val player = main.supportFragmentManager.fragments.single { it is PlayerFragment } as PlayerFragment
        assertEquals("CDN Cinema", player.currentChannel?.name)
        // its number, name and now/next show, it is the stored channel, and UP and DOWN go on through Notícias
        runUntil { "AGORA" in texts() }
        // indexOfSubList needs the number, the separator and the name as three consecutive texts,
        // in that order.
        assertTrue(Collections.indexOfSubList(texts(), listOf("20", " - ", "CDN Cinema")) >= 0 && "A SEGUIR" in texts())
        assertEquals("301", prefs.getString("channel", null))
        // Looks for "/live/<id>/" in the media item's URI. With no item the string is "null" and
        // the check is false, so the waits below end only once the new source is set.
        val playing = { id: Int -> "/live/$id/" in "${player.exoView.player?.currentMediaItem?.localConfiguration?.uri}" }
        press(KeyEvent.KEYCODE_DPAD_UP)
        runUntil { playing(101) }
        assertTrue(playing(101))
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        runUntil { playing(301) }
        assertTrue(playing(301))

        // ENTER reopens the drawer on the channel list with the back button focused; back returns to the categories
        press(KeyEvent.KEYCODE_ENTER)
        assertTrue(main.isDrawerOpen() && b.childMenu.isShown && b.backButton.isFocused)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(b.mainMenu.isShown && !b.childMenu.isShown)
        assertTrue(rows(b.categoriesGrid)[0].isFocused)
    }

    @Test
    fun upFromTheCategoriesReachesTheNavigationButtonsWhichLightUpAndOpenProfileAndVod() {
        val main = liveTv()
        val b = main.binding
        press(KeyEvent.KEYCODE_MENU)
        val buttons = listOf(b.firstNavButton, b.secondNavButton, b.thirdNavButton)
        // Five UPs from the first category row: two category buttons, then the navigation buttons
        // from third to first.
        for (next in listOf(b.secondCategoryButton, b.firstCategoryButton) + buttons.reversed()) {
            press(KeyEvent.KEYCODE_DPAD_UP)
            assertTrue(next.isFocused)
            // Only the focused navigation button has black text. While a category button has
            // focus, all three stay white.
            assertEquals(buttons.map { if (it == next) Color.BLACK else Color.WHITE }, buttons.map { it.currentTextColor })
        }
        // nextStartedActivity takes the next intent queued by the shadow application, so each call
        // consumes one start. With none queued, the call chain fails.
        val started = { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className }
        remote(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(ProfileActivity::class.java.name, started())
        remote(KeyEvent.KEYCODE_DPAD_DOWN)
        remote(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(VodActivity::class.java.name, started())
    }

    @Test
    fun panelShowsTheGuideWithTheProgrammesOnAirMarkedAndRefreshesItEveryInterval() {
        val main = liveTv()
        val b = main.binding
        press(KeyEvent.KEYCODE_ENTER) // the first ENTER fills the channel list
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        openFromDrawer(R.id.thirdNavButton)
        runDrawing(500)
        val grid = b.fragmentContainer.findViewById<RecyclerView>(R.id.programGrid)
        runUntil { grid.childCount == 5 }
        assertTrue(b.playerContainer.isShown && !b.channelListContainer.isShown)
        val guide = rows(grid)
        assertEquals(listOf("1 CDN Notícias", "2 CDN Rádio", "20 CDN Cinema", "10 CDN Esporte", "21 CDN Terror"),
            guide.map { text(it, R.id.guideChannelName) })
        for (id in listOf(101, 102, 201, 301, 302)) assertTrue(backend.requests().any { it.startsWith("GET /guide/$id?") })
        val programmes = guide.flatMap { rows(it.findViewById<RecyclerView>(R.id.innerRecyclerView)) }.map { it as ProgramGuideItemView }
        // The first six characters of each programme's text are dropped before it is compared with
        // the first channel's titles.
        assertTrue(rows(guide[0].findViewById(R.id.innerRecyclerView)).map { text(it).substring(6) }
            .all { it in listOf("Jornal da Manhã", "Notícias do Meio-dia", "Debate Aberto", "Jornal da Noite") })

        // The clock and the on-air marks are set again within UPDATE_INTERVAL_MS (DispatchRunnable kind 1 reposts itself)
        val clock = b.fragmentContainer.findViewById<TextView>(R.id.guideClock)
        // Clearing the clock and every selection first means the checks after idleFor can only
        // pass if the periodic update ran again.
        clock.text = ""
        programmes.forEach { it.isSelected = false }
        // idleFor moves the main looper's clock forward by one interval and runs the tasks that
        // fall due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewHolder.UPDATE_INTERVAL_MS))
        assertTrue(clock.text.matches(Regex("\\d\\d:\\d\\d")))
        val now = System.currentTimeMillis()
        programmes.forEach { assertEquals(now >= it.schedule!!.startTimeMillis && now < it.schedule!!.endTimeMillis, it.isSelected) }
        assertEquals(guide.size, programmes.count { it.isSelected })

        // UP reaches the title button above the panel; it leaves the panel for the channel list, its first channel focused
        repeat(2) { press(KeyEvent.KEYCODE_DPAD_UP) }
        assertTrue(b.titleText.isFocused)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(b.channelList.isShown && !b.playerContainer.isShown)
        assertTrue(rows(b.channelList)[0].isFocused)
    }
}
