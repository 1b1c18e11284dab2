package br.cdn.tv.br.stbnative

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import app.error.ErrorFragment
import app.player2.PlayerFragment
import app.player2.RenewTokenFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.auth.searchProviders.SearchProvidersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub
import stubs.StartApp
import java.nio.file.Paths

/** Issue 5: login with provider choice, login failures, renewal failures and the no-channel screen. */
class LoginTest : AppTest() {
    private fun logIn(login: LoginActivity, email: String, password: String, ms: Long): Activity {
        login.binding.editText.setText(email)
        login.binding.passwordText.setText(password)
        login.binding.loginButton.performClick()
        return host.run(ms)
    }

    private fun fragments(activity: Activity) = (activity as MainActivity).supportFragmentManager.fragments

    @Test
    fun providerChoiceAndLoginReachLiveTv() {
        val provider = BackendStub.start(Paths.get("target/localhost.p12"), 0)
        backend.pointProvidersAt(provider.url())
        try {
            val login = launch() as LoginActivity
            login.binding.domainText.performClick()
            val search = host.run(2000) as SearchProvidersActivity
            assertTrue(texts(search).contains("CDN TV Local"))
            (search.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 0, 0)
            assertEquals(login, host.run(1000))
            assertEquals(provider.url().substringAfter("://"), login.binding.domainText.text.toString())
            val main = logIn(login, "ana@example.com", "senha123", 8000)
            assertTrue(fragments(main).any { it is PlayerFragment })
            // the session is the chosen provider's, not the configured server's
            assertTrue(provider.requests().containsAll(listOf("POST /auth/login", "POST /device/register")))
            assertTrue(backend.requests().none { it.startsWith("POST") })
        } finally {
            provider.stop()
        }
    }

    @Test
    fun loginFailuresShowTheirMessagesAndKeepTheForm() {
        val login = launch() as LoginActivity
        for ((email, password, message) in listOf(
            Triple("ana@example.com", "errada", R.string.invalid_email_password),
            Triple("bloqueado@example.com", "senha789", R.string.screen_blocked_body),
            Triple("falha@example.com", "senha000", R.string.generic_screen_error_body)
        )) {
            assertEquals(login, logIn(login, email, password, 1500))
            assertTrue(texts(login).contains(login.getString(message)))
            assertEquals(View.VISIBLE, login.binding.loginButton.visibility)
            assertEquals(View.GONE, login.binding.progressBar.visibility)
        }
    }

    @Test
    fun revokedSessionShowsErrorScreenAtOnce() {
        prefs.edit().putString("rtoken", "rt-revogado").commit()
        val main = launch(4000)
        assertTrue(fragments(main).single() is ErrorFragment)
        assertTrue(texts(main).contains(main.getString(R.string.generic_screen_error_body)))
        assertEquals(1, backend.requests().count { it.startsWith("POST /auth/renew") })
    }

    @Test
    fun unreachableServerIsRetriedFourTimesBeforeErrorScreen() {
        signIn()
        StartApp.pointConfigurationAt("https://127.0.0.1:1")
        val main = launch(4000) as MainActivity
        assertTrue(fragments(main).single() is ErrorFragment)
        assertEquals(4, main.scrollOffset)
    }

    @Test
    fun accountWithoutChannelsShowsNoChannelScreenAndCloseReturnsToLogin() {
        val main = logIn(launch() as LoginActivity, "bruno@example.com", "senha456", 6000)
        val screen = fragments(main).single() as RenewTokenFragment
        screen.requireView().findViewById<Button>(R.id.pt_close_btn).performClick()
        assertTrue(host.run(3000) is LoginActivity)
        assertNull(prefs.getString("rtoken", null))
    }
}
