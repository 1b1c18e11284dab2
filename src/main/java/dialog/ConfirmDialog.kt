/*
 * Builds the logout confirmation as an AlertDialog inside a DialogFragment; yes calls the
 * listener's onConfirm, while no only dismisses and calls nothing.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import br.cdn.tv.br.stbnative.R

/**
 * Asks whether to log out; only the positive button reaches [listener].
 */
class ConfirmDialog(private val listener: ConfirmListener) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireContext throws if the fragment is not attached when the dialog is built.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_logout_title)
            .setMessage(R.string.profile_logout_message)
            .setPositiveButton(R.string.profile_confirm_yes) { _, _ -> listener.onConfirm() }
            .setNegativeButton(R.string.profile_confirm_no, null)
            .create()
    }
}
