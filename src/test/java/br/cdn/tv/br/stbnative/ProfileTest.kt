/*
 * Tests the profile screen reached from live TV: the account shown, logging out, the no-logout
 * setting, the about text and switching the language. Most tests go through openProfile, which
 * signs in, launches and picks the first navigation button, and through click, which runs the app
 * 1500 ms after each click. logOut checks the session's end from three sides: the login screen in
 * front, a POST /auth/logout in the backend's log, and a direct renew call with the old refresh
 * token answered with 401. Data outside the views is read straight from the app's database,
 * configuration file and preferences.
 */
package br.cdn.tv.br.stbnative

import android.app.ActivityManager
import android.content.DialogInterface
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class ProfileTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in, starts the app on live TV and chooses Perfil in the drawer with the remote. */
    private fun openProfile(): ProfileActivity {
        signIn()
        launch(8000)
        openFromDrawer(R.id.firstNavButton)
        return host.run(1000) as ProfileActivity
    }

    private fun click(activity: ProfileActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        host.run(1500)
    }

    /**
     * Opens the database file read-only, counts the channels table's rows and closes it through
     * use, so it can be called both before and after logout.
     */
    private fun channelRows() = SQLiteDatabase.openDatabase(app.getDatabasePath("app_database").path, null, SQLiteDatabase.OPEN_READONLY)
        .use { DatabaseUtils.queryNumEntries(it, "channels") }

    /**
     * A request made with a fresh OkHttpClient outside the app, returning only the HTTP status of
     * the renew call.
     */
    private fun renewStatus(rtoken: String) = OkHttpClient().newCall(Request.Builder().url(backend.url() + "/auth/renew")
        .post("{\"rtoken\":\"$rtoken\"}".toRequestBody("application/json".toMediaType())).build()).execute().use { it.code }

    /** Chooses "Sair da conta" and confirms: login shows, and the session's server ended its refresh token. */
    private fun logOut(profile: ProfileActivity) {
        // Read before logging out, since the logout removes the rtoken preference.
        val rtoken = prefs.getString("rtoken", null)!!
        click(profile, R.id.buttonLogout)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Deseja realmente sair da sua conta?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals(LoginActivity::class.java, host.run(4000).javaClass)
        assertTrue(backend.requests().any { it.startsWith("POST /auth/logout") })
        assertEquals(401, renewStatus(rtoken))
    }

    @Test
    fun profileShowsNameAndLogoutEndsTheSession() {
        val profile = openProfile()
        assertTrue(texts().contains("Ana Teste"))
        assertTrue(channelRows() > 0)
        logOut(profile)
        // Logout also empties the channels table: more than zero rows before, 0 after.
        assertEquals(0L, channelRows())
        assertFalse(prefs.contains("rtoken"))
    }

    @Test
    fun logoutAfterALoginWithoutAProviderChoiceLeavesOneAddressAndTheNextStartOpensLogin() {
        // Here the session comes from the login form instead of signIn.
        logIn(launch() as LoginActivity, "ana@example.com", "senha123")
        runUntil { fragments(host.top()).any { it is PlayerFragment } }
        host.run(4000)
        openFromDrawer(R.id.firstNavButton)
        logOut(host.run(1000) as ProfileActivity)
        // Only the base_url lines of the file are kept, and exactly one must remain after logout.
        val written = File(app.filesDir, "configuration.properties").readLines().filter { it.startsWith("application.base_url=") }
        assertEquals(listOf("application.base_url=https://apprelease.example"), written)
        assertEquals(LoginActivity::class.java, launch(2000).javaClass)
    }

    @Test
    fun noLogoutInTheConfigurationHidesTheButton() {
        val config = File(app.filesDir, "configuration.properties")
        // If the file does not contain this exact text with false, replace changes nothing and the
        // button stays visible.
        config.writeText(config.readText().replace("application.no_logout=false", "application.no_logout=true"))
        assertEquals(View.GONE, openProfile().findViewById<View>(R.id.buttonLogout).visibility)
    }

    @Test
    fun aboutShowsVersionRamAndAndroidRelease() {
        // A totalMem of 3,000,000,000 bytes must appear as "RAM: 3 GB" in the about text.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 3_000_000_000 })
        click(openProfile(), R.id.aboutButton)
        val shown = texts()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertTrue(shown.toString(), shown.containsAll(listOf("Sobre:", "STB $version RAM: 3 GB")))
        assertTrue(shown.contains("${Build.VERSION.RELEASE} (API LEVEL: ${Build.VERSION.SDK_INT})"))
    }

    @Test
    fun choosingEnglishSwitchesTheTextsAndLiveTvAppliesIt() {
        val profile = openProfile()
        click(profile, R.id.languageButton)
        click(profile, R.id.layoutEnglish)
        assertEquals("en", prefs.getString("SELECTED_LANGUAGE", null))
        val shown = texts()
        assertTrue(shown.toString(), shown.contains("Language changed successfully!"))
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.checkEnglish).visibility)
        click(profile, R.id.aboutButton)
        assertTrue(texts().toString(), texts().contains("About:"))

        val main = launch(8000)
        // The default true makes a missing key fail too: the flag must be stored, and false, once
        // live TV has started.
        assertFalse(prefs.getBoolean("languageChanged", true))
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("NOW", "NEXT")))
    }
}
