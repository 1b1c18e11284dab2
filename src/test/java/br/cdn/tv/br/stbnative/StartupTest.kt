/*
 * Checks the first screen. With no session, launch gives LoginActivity; after signIn, the app
 * reaches a PlayerFragment and the backend logs a POST /auth/renew.
 */
package br.cdn.tv.br.stbnative

import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartupTest : AppTest() {
    @Test
    fun freshInstallOpensLogin() {
        assertEquals(LoginActivity::class.java, launch().javaClass)
    }

    @Test
    fun storedSessionIsRenewedAndShowsLiveTv() {
        signIn()
        launch()
        assertTrue(fragments(runUntil { fragments(host.top()).any { it is PlayerFragment } }).any { it is PlayerFragment })
        assertTrue(backend.requests().any { it.startsWith("POST /auth/renew") })
    }
}
