package dialog

import android.app.AlertDialog
import android.content.Context

/**
 * Alert with a title, a message and two buttons; each button runs its action and closes the dialog.
 */
class MessageDialog(
    context: Context,
    title: String,
    message: String,
    positive: String,
    negative: String,
    onPositive: () -> Unit,
    onNegative: () -> Unit,
) : AlertDialog(context) {
    /**
     * Buttons set through setButton dismiss the dialog after their action runs; there is no
     * neutral button.
     */
    init {
        setTitle(title)
        setMessage(message)
        setButton(BUTTON_POSITIVE, positive) { _, _ -> onPositive() }
        setButton(BUTTON_NEGATIVE, negative) { _, _ -> onNegative() }
    }
}
