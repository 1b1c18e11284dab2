/*
 * ViewState carrying the loaded providers; data class gives value equality.
 */
package state

import br.cdn.tv.br.stbnative.data.remote.responses.ProviderDTO
import br.cdn.tv.br.stbnative.presentation.util.ViewState

data class ViewStateLoaded(val items: List<ProviderDTO>) : ViewState()
