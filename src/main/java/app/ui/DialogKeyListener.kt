package app.ui

import android.content.DialogInterface
import android.view.KeyEvent
import br.cdn.tv.br.stbnative.presentation.DetailActivity

/**
 * Back closes the purchase dialog; the next play press asks for the purchase information again.
 */
class DialogKeyListener(private val activity: DetailActivity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Acts on key up only; the down event falls through and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
            activity.purchaseRequested = false
            activity.dialog.dismiss()
            // Consuming the up event keeps the dialog's default back handling from also running.
            return true
        }
        return false
    }
}
