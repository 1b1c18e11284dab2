package app.player2

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows this text in a short Snackbar anchored at the view.
 */
fun String.showSnack(view: View) {
    // Snackbar.make throws when the view has no suitable parent, so the view must be attached.
    Snackbar.make(view, this, Snackbar.LENGTH_SHORT).show()
}
