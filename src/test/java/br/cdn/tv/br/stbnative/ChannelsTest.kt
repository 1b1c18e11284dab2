package br.cdn.tv.br.stbnative

import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Issue 4: channels and categories fetched with the session's token, merged, saved in Room and emitted. */
class ChannelsTest : AppTest() {
    /**
     * The channel ids served for ana, sorted. Channel 301 is listed under two categories but
     * appears only once.
     */
    private val ids = listOf(101, 102, 201, 301, 302)

    /** The ids saved in a table of the app's Room database. */
    private fun saved(table: String): List<Int> = SQLiteDatabase.openDatabase(
        RuntimeEnvironment.getApplication().getDatabasePath("app_database").path, null, SQLiteDatabase.OPEN_READONLY
    ).use { db -> db.rawQuery("SELECT id FROM $table ORDER BY id", null).use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } } }

    private fun start(): MainActivity {
        signIn()
        val main = launch() as MainActivity
        // Waits for the first categories emission; the channel checks come after it.
        runUntil { main.channelViewModel.categoriesFlow.replayCache.isNotEmpty() }
        return main
    }

    @Test
    fun startUpLoadsMergesSavesAndEmitsChannels() {
        val main = start()
        val model = main.channelViewModel
        // fetched once, with the access token the renewal gave (the stored session holds only the rtoken)
        val token = backend.requests().single { it.startsWith("GET /channels") }.substringAfter("token=")
        assertTrue(token.startsWith("at-"))
        // channel 301 comes under two categories: merged once
        assertEquals(ids, model.channelsFlow.replayCache.single().map { it.id }.sorted())
        assertEquals(listOf("Notícias", "Esportes", "Filmes"), model.categoriesFlow.replayCache.single().map { it.name })
        assertEquals(ids, saved("channels"))
        assertEquals(listOf(1, 2, 3), saved("categories"))
        // a later load (each onResume) adds nothing twice
        var loaded = false
        // The flag flips only after fetchChannels returns on the activity's scope.
        main.lifecycleScope.launch { model.fetchChannels(token); loaded = true }
        runUntil { loaded }
        assertEquals(ids, model.channels.value.map { it.id }.sorted())
    }

    @Test
    fun errorAnswerSetsErrorFlowAndAsksForLogin() {
        val main = start()
        // The channels call fails because the server does not know this token.
        main.lifecycleScope.launch { main.channelViewModel.fetchChannels("at-desconhecido") }
        assertTrue(runUntil { host.top() is LoginActivity } is LoginActivity)
        assertTrue(backend.requests().contains("GET /channels?token=at-desconhecido"))
        // single asserts exactly one error emission, and that it is true.
        assertTrue(main.channelViewModel.errorFlow.replayCache.single())
    }
}
