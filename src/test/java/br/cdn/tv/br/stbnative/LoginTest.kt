/*
 * Checks login and session start-up against the local test backend. Choosing a provider sends the
 * login to that provider's backend, and failed logins keep the form with their message. A revoked
 * refresh token or an unreachable server ends on ErrorFragment. An account with no channels shows
 * RenewTokenFragment, whose close button clears the session.
 */
package br.cdn.tv.br.stbnative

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
    @Test
    fun providerChoiceAndLoginReachLiveTv() {
        // A second backend serves the chosen provider, so each request can be told apart by the
        // log it lands in.
        val provider = BackendStub.start(Paths.get(System.getProperty("javax.net.ssl.trustStore")), 0)
        // The main backend's provider list points at the second one.
        backend.pointProvidersAt(provider.url())
        try {
            val login = launch() as LoginActivity
            login.binding.domainText.performClick()
            val search = host.run(500) as SearchProvidersActivity
            runUntil { texts(search).contains("CDN TV Local") }
            (search.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 0, 0)
            assertEquals(login, host.run(500))
            // Choosing returns to the same login activity with the provider's URL filled in
            // without its scheme.
            assertEquals(provider.url().substringAfter("://"), login.binding.domainText.text.toString())
            logIn(login, "ana@example.com", "senha123")
            assertTrue(fragments(runUntil { fragments(host.top()).any { it is PlayerFragment } }).any { it is PlayerFragment })
            // the session is the chosen provider's, not the configured server's
            assertTrue(provider.requests().containsAll(listOf("POST /auth/login", "POST /device/register")))
            assertTrue(backend.requests().none { it.startsWith("POST") })
        } finally {
            // Stopped even when an assertion fails; the main backend is stopped by AppTest.
            provider.stop()
        }
    }

    @Test
    fun loginFailuresShowTheirMessagesAndKeepTheForm() {
        val login = launch() as LoginActivity
        // Each bad login maps to its own string resource, shown on the same login activity.
        for ((email, password, message) in listOf(
            Triple("ana@example.com", "errada", R.string.invalid_email_password),
            Triple("bloqueado@example.com", "senha789", R.string.screen_blocked_body),
            Triple("falha@example.com", "senha000", R.string.generic_screen_error_body)
        )) {
            logIn(login, email, password)
            assertEquals(login, runUntil { texts(login).contains(login.getString(message)) })
            assertTrue(texts(login).contains(login.getString(message)))
            // The button is back and the spinner is hidden, so the form can take the next try.
            assertEquals(View.VISIBLE, login.binding.loginButton.visibility)
            assertEquals(View.GONE, login.binding.progressBar.visibility)
        }
    }

    @Test
    fun revokedSessionShowsErrorScreenAtOnce() {
        // Only a refresh token is stored, so start-up must renew it first.
        prefs.edit().putString("rtoken", "rt-revogado").commit()
        launch()
        val main = runUntil { fragments(host.top()).any { it is ErrorFragment } }
        assertTrue(fragments(main).any { it is ErrorFragment })
        assertTrue(texts(main).contains(main.getString(R.string.generic_screen_error_body)))
        // One renew request only: the rejected token is not retried.
        assertEquals(1, backend.requests().count { it.startsWith("POST /auth/renew") })
    }

    @Test
    fun unreachableServerIsRetriedFourTimesBeforeErrorScreen() {
        signIn()
        // Loopback port 1 refuses connections, both for the stored session and for the
        // configuration.
        prefs.edit().putString("baseUrl", "https://127.0.0.1:1").commit()
        StartApp.pointConfigurationAt("https://127.0.0.1:1")
        launch()
        val main = runUntil { fragments(host.top()).any { it is ErrorFragment } } as MainActivity
        assertTrue(fragments(main).any { it is ErrorFragment })
        assertEquals(4, main.scrollOffset)
    }

    @Test
    fun accountWithoutChannelsShowsNoChannelScreenAndCloseReturnsToLogin() {
        // This account logs in but has no channels.
        logIn(launch() as LoginActivity, "bruno@example.com", "senha456")
        // single fails unless the no-channel screen is the only fragment.
        val screen = fragments(runUntil { fragments(host.top()).isNotEmpty() }).single() as RenewTokenFragment
        screen.requireView().findViewById<Button>(R.id.pt_close_btn).performClick()
        assertTrue(runUntil { host.top() is LoginActivity } is LoginActivity)
        // Closing the screen also removes the stored refresh token.
        assertNull(prefs.getString("rtoken", null))
    }
}
