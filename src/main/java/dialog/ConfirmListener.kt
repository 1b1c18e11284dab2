/*
 * Callback that a confirm dialog calls when the user accepts.
 */
package dialog

interface ConfirmListener {
    fun onConfirm()
}
