/*
 * Writes the chosen language and switches the app's locale, and reports progress as ViewState
 * values on onState for the language screen to collect.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LanguageViewModel : ViewModel() {

    /**
     * No replay: a state emitted while nothing collects is lost.
     */
    private val state = MutableSharedFlow<ViewState>()
    val onState: Flow<ViewState> = state

    /**
     * Stores [code] as SELECTED_LANGUAGE and switches the application's locale to it; Fail when the
     * preference could not be written.
     */
    fun selectLanguage(code: String, prefs: SharedPreferences, context: Context) {
        viewModelScope.launch {
            state.emit(ViewState.Loading)
            // commit() writes synchronously and returns whether it succeeded, so it runs off the
            // main thread.
            val saved = withContext(Dispatchers.IO) {
                prefs.edit().putString(LanguageFragment.SELECTED_LANGUAGE, code).commit()
            }
            if (saved) {
                LocaleHelper.applyLocale(context.applicationContext, code)
                state.emit(ViewState.Success)
            } else {
                state.emit(ViewState.Fail)
            }
        }
    }
}
