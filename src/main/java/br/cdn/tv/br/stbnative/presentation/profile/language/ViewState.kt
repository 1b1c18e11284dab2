package br.cdn.tv.br.stbnative.presentation.profile.language

/**
 * Result of a language change, emitted by LanguageViewModel.onState.
 */
sealed class ViewState {
    /**
     * Each selectLanguage emits Loading, then Success or Fail.
     */
    object Loading : ViewState()
    object Success : ViewState()
    object Fail : ViewState()
}
