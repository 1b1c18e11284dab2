/*
 * A view model holding a PasswordRepository; it declares no members of its own.
 */
package br.cdn.tv.br.stbnative.presentation.profile.restrictAccess

import androidx.lifecycle.ViewModel
import br.cdn.tv.br.stbnative.data.repository.PasswordRepository

class AdultPasswordViewModel(private val repository: PasswordRepository) : ViewModel()
