package br.cdn.tv.br.stbnative.presentation.profile

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import br.cdn.tv.br.stbnative.data.database.DatabaseCleaner

class ProfileViewModel(private val prefs: SharedPreferences, private val cleaner: DatabaseCleaner) : ViewModel() {

    // Drops every stored preference (tokens, user data, provider), so the next start opens login
    fun clearSession() {
        // apply returns before the write reaches disk.
        prefs.edit().clear().apply()
    }

    /**
     * Suspends until the cleaner finishes; call it from a coroutine.
     */
    suspend fun clearDB() {
        cleaner.clear()
    }
}
