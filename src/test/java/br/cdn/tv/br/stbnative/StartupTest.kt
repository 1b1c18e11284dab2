package br.cdn.tv.br.stbnative

import app.player2.PlayerFragment
import br.cdn.tv.br.stbnative.presentation.MainActivity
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
        val main = launch(8000) as MainActivity
        assertTrue(main.supportFragmentManager.fragments.any { it is PlayerFragment })
        assertTrue(backend.requests().any { it.startsWith("POST /auth/renew") })
    }
}
