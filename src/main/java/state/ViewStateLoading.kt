/*
 * Singleton ViewState with no data, for the loading case.
 */
package state

import br.cdn.tv.br.stbnative.presentation.util.ViewState

object ViewStateLoading : ViewState()
