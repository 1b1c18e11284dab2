/*
 * Robolectric tests of the VOD catalogue and the detail screen, reached from live TV through the
 * second navigation button. Navigation uses press, which sends one remote key and runs the app for
 * 2000 ms by default. Results are read from texts(), the top activity and the extras of the intent
 * that started it. The backend's state changes mid-test: markPurchased grants a title and stop
 * makes every later call fail, which drives the purchase, retry and leave-after-failures paths.
 */
package br.cdn.tv.br.stbnative

import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.view.KeyEvent.*
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issues 8 and 9: the VOD catalogue (rows, banner, retry countdown, search) and the detail screen. */
class VodTest : AppTest() {
    private fun press(code: Int, ms: Long = 2000) {
        remote(code)
        host.run(ms)
    }

    private fun openCatalogue(): VodActivity {
        signIn()
        launch(8000)
        openFromDrawer(R.id.secondNavButton)
        return host.run(5000) as VodActivity
    }

    /**
     * Intent.getStringExtra gives null for an extra that was not set, which the free item's check
     * of currentTime relies on.
     */
    private fun extra(name: String) = host.top().intent.getStringExtra(name)

    @Test
    fun catalogueShowsRowsAndTheFocusedItemsBannerAndPlaysAWatchingItem() {
        val vod = openCatalogue()
        assertEquals(listOf("A Travessia", "2021", "2 Temporada(s)", "Aventura", "Pescadores em alto-mar.",
            "Continuar assistindo", "A Travessia", "O Rio", "Filmes", "O Rio", "Curta Livre"), texts().take(11))
        press(KEYCODE_DPAD_DOWN)
        // DOWN moves to the second row and RIGHT to its second item, whose banner replaces the
        // first one's.
        press(KEYCODE_DPAD_RIGHT)
        // A film: its duration, and the synopsis (HTML) when the summary is empty.
        assertEquals(listOf("Curta Livre", "2023", "1min", "Animação", "Um curta gratuito de um minuto."), texts().take(5))
        // Equal constant states mean the background was inflated from the same drawable resource.
        assertEquals(ContextCompat.getDrawable(vod, R.drawable.ic_age_10)!!.constantState,
            vod.findViewById<ImageView>(R.id.restrictionAge).background.constantState)
        // UP goes back to the watching row, and CENTER there starts playback straight away, with
        // the saved time 1200 passed as an extra.
        press(KEYCODE_DPAD_UP)
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is PlaybackActivity)
        assertEquals(listOf("o-rio", "O Rio", "1200"), listOf(extra("vodName"), extra("title"), extra("currentTime")))
    }

    @Test
    fun failedCatalogueShowsACountdownAndRetriesWithADoubledWait() {
        signIn()
        launch(8000)
        // The stand-in goes down once the VOD screen has renewed the session, before its catalogue call.
        val outage = OnSharedPreferenceChangeListener { _, key -> if (key == "userData") backend.stop() }
        prefs.registerOnSharedPreferenceChangeListener(outage)
        openFromDrawer(R.id.secondNavButton)
        // Polls up to 40 runs of 50 ms for the first countdown value.
        repeat(40) { if ("5s" !in texts()) host.run(50) }
        assertEquals(listOf("Não foi possível carregar o catálogo. Nova tentativa em", "5s"), texts().take(2))
        host.run(5500)
        // After the 5 s wait ran out and the retry failed, the next countdown starts at 10 s,
        // twice the first.
        assertEquals("10s", texts()[1])
    }

    @Test
    fun searchFromTheMenuFiltersTheCatalogueAndEnterHidesTheKeyboard() {
        val vod = openCatalogue()
        press(KEYCODE_BACK)
        assertTrue(vod.btnHome.isFocused)
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        val input = vod.findViewById<EditText>(R.id.searchInput)
        val keyboard = vod.getSystemService(InputMethodManager::class.java)
        // Shown by hand so that the later check can tell that ENTER hid it.
        keyboard.showSoftInput(input, 0)
        input.setText("rio")
        host.run(1000)
        assertEquals(listOf("rio", "Resultados", "O Rio"), texts().take(3))
        assertTrue(input.isFocused && !vod.btnHome.isShown)
        press(KEYCODE_ENTER)
        assertFalse(shadowOf(keyboard).isSoftInputVisible)
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is DetailActivity)
        assertEquals(listOf("o-rio", "O Rio"), listOf(extra("vodName"), texts().first()))
    }

    @Test
    fun catalogueItemOpensItsDetailAndAFreeItemPlays() {
        openCatalogue()
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_RIGHT)
        press(KEYCODE_DPAD_CENTER)
        assertEquals("curta-livre", extra("vodName"))
        assertEquals(listOf("Curta Livre", "2023", "Um curta gratuito de um minuto.", "Assistir", "Fechar"), texts().take(5))
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is PlaybackActivity)
        // A title opened from a regular row carries no currentTime, unlike the watching row's
        // 1200.
        assertEquals(listOf("curta-livre", "Curta Livre", null), listOf(extra("vodName"), extra("title"), extra("currentTime")))
    }

    @Test
    fun paidItemOpensThePurchaseDialogAndPlaysOnlyOnceBought() {
        openCatalogue()
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        val detail = host.top() as DetailActivity
        press(KEYCODE_DPAD_CENTER, 6000)
        assertTrue(host.top() === detail && detail.dialog.isShowing)
        assertEquals("Preço: R$ 9,90", detail.dialog.findViewById<TextView>(R.id.dialogPrice).text.toString())
        assertTrue("Conteúdo pago: R$ 9,90" in texts())
        backend.markPurchased("ana@example.com", "o-rio")
        // No key is pressed here: within 8000 ms the screen itself must notice the purchase and
        // drop both the dialog and the label.
        host.run(8000)
        assertFalse(detail.dialog.isShowing || "Conteúdo pago: R$ 9,90" in texts())
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is PlaybackActivity)
        assertEquals(listOf("o-rio", "O Rio", "1200"), listOf(extra("vodName"), extra("title"), extra("currentTime"))) // ana is watching it
    }

    @Test
    fun seriesListsTheEpisodesOfTheChosenSeasonAndPlaysOne() {
        // Bought before the catalogue opens, so the chosen episode is allowed to play.
        backend.markPurchased("ana@example.com", "mar-aberto")
        openCatalogue()
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        val detail = host.top() as DetailActivity
        assertTrue(texts().containsAll(listOf("Mar Aberto", "Temporada 1", "1. Piloto", "2. A Travessia", "3. Tempestade")))
        detail.spinner.setSelection(1) // what choosing the second line of the season list does
        host.run(1000)
        assertEquals(listOf("Temporada 2", "1. Retorno", "2. Farol"), texts().dropWhile { it != "Temporada 2" }.take(3))
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_DOWN)
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is PlaybackActivity)
        assertEquals(listOf("mar-aberto-s02e02", "Mar Aberto"), listOf(extra("vodName"), extra("title")))
    }

    @Test
    fun unconfirmedEmailOpensTheConfirmationScreenForAPaidItemAndCloseLeaves() {
        // Logged in through the form with a second account, whose e-mail is unconfirmed, so there
        // is no signIn here.
        logIn(launch() as LoginActivity, "carla@example.com", "senha321")
        host.run(8000)
        openFromDrawer(R.id.secondNavButton)
        host.run(5000)
        press(KEYCODE_DPAD_CENTER)
        assertEquals("o-rio", extra("vodName"))
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is EmailConfirmActivity)
        assertTrue("Para assistir conteúdos pagos, confirme o e-mail carla@example.com pelo link que enviamos." in texts())
        press(KEYCODE_DPAD_CENTER)
        press(KEYCODE_DPAD_RIGHT)
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is VodActivity)
    }

    @Test
    fun detailThatCannotLoadClosesAfterTheThirdAttempt() {
        openCatalogue()
        // The server stops after the catalogue has loaded, so only the detail calls fail.
        backend.stop()
        press(KEYCODE_DPAD_DOWN)
        // 6000 ms instead of 2000 gives the detail screen time for all three failed attempts
        // before it closes.
        press(KEYCODE_DPAD_CENTER, 6000)
        assertTrue(host.top() is VodActivity)
        assertEquals("Não foi possível carregar o conteúdo", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sessionThatCannotBeRenewedKeepsTheMenuAndLeavesAfterTheThirdFailure() {
        signIn()
        launch(8000)
        // Stopped before VOD opens, so its session renewal fails while its menu stays usable.
        backend.stop()
        openFromDrawer(R.id.secondNavButton)
        val vod = host.run(2000) as VodActivity
        assertTrue(vod.btnHome.isFocused)
        press(KEYCODE_DPAD_CENTER)
        // Two CENTERs on the home button bring the app back to live TV.
        press(KEYCODE_DPAD_CENTER)
        assertTrue(host.top() is MainActivity)
    }
}
