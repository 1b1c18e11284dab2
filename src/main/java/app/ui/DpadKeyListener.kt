/*
 * Handles key presses for three detail-screen cases and one search case, with the branch chosen by
 * id. In each branch, data is cast to the type that branch expects, so an id paired with the wrong
 * data fails with ClassCastException on the first key event. All detail branches return false, so
 * the view still applies its default key handling after the action runs. Only the search branch
 * can consume a key.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import search.SearchFragment

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.presentation.compose.confirmEmail.EmailConfirmActivity
import br.cdn.tv.br.stbnative.presentation.player.PlaybackActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles D-pad center / enter presses on the detail and search screens.
 */
class DpadKeyListener<out T>(val data: T, val id: Int) : View.OnKeyListener {

    override fun onKey(v: View?, code: Int, e: KeyEvent?): Boolean {
        // id 0 and any id above 2 react to KEYCODE_ENTER; ids 0 to 2 also react to DPAD_CENTER.
        return when (this.id) {
            0 -> {
                val activity = this.data as DetailActivity
                // No action filter here, so both the down and the up events of one press reach
                // finish.
                if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)
                    activity.finish()
                false
            }

            1 -> {
                val activity = this.data as DetailActivity
                // Acts only on ACTION_UP; e is force-unwrapped, so a null event throws.
                if (e!!.action == KeyEvent.ACTION_UP && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER)) {
                    when {
                        // A missing "validated_email" defaults to "", which is not "false", so
                        // only an explicit "false" on a selling item sends the user to email
                        // confirmation; selling is force-unwrapped and throws if null.
                        PreferenceManager.getDefaultSharedPreferences(activity.baseContext).getString("validated_email", "") == "false" && activity.vodData.selling!! -> {
                            activity.startActivity(Intent(activity, EmailConfirmActivity::class.java))
                        }

                        else -> {
                            when {
                                // Items that are not for sale, or that were already bought, play
                                // directly.
                                !activity.vodData.selling!! || activity.isPurchased -> {
                                    activity.startActivity(Intent(activity, PlaybackActivity::class.java).also {
                                        it.putExtra("vodName", activity.vodData.name)
                                        it.putExtra("title", activity.vodTitle)
                                        // When resuming, the watching time goes in the same
                                        // "currentTime" extra the catalogue uses.
                                        if (activity.watching.toBoolean())
                                            it.putExtra("currentTime", activity.vodData.watching_time)
                                    })
                                }

                                else -> {
                                    // A new Dialog replaces any earlier one on each press, and the
                                    // key listener is attached only after show.
                                    activity.dialog = Dialog(activity)
                                    activity.dialog.setContentView(R.layout.custom_dialog)
                                    activity.dialog.show()
                                    // The purchaseRequested flag keeps repeated presses from
                                    // launching the loader again; the job runs on Dispatchers.IO
                                    // under the activity's lifecycleScope.
                                    if (!activity.purchaseRequested)
                                        activity.lifecycleScope.launch(Dispatchers.IO, block = VodInfoLoader(activity))
                                    activity.dialog.setOnKeyListener(DialogKeyListener(activity))
                                }
                            }
                        }
                    }
                }
                false
            }

            2 -> {
                val activity = this.data as DetailActivity
                // Unlike id 1, this acts on ACTION_DOWN and passes the selected episode as
                // vodName, without a currentTime extra.
                if ((code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) && e!!.action == KeyEvent.ACTION_DOWN) {
                    activity.startActivity(Intent(activity, PlaybackActivity::class.java).also {
                        it.putExtra("vodName", activity.vodSelectEpisode)
                        it.putExtra("title", activity.vodTitle)
                    })
                }
                false
            }

            else -> {
                val fragment = this.data as SearchFragment
                when {
                    // Only ENTER on ACTION_DOWN hides the keyboard; it returns true even if the
                    // InputMethodManager lookup yields null.
                    code == KeyEvent.KEYCODE_ENTER && e!!.action == KeyEvent.ACTION_DOWN -> {
                        ContextCompat.getSystemService(fragment.requireContext(), InputMethodManager::class.java)?.hideSoftInputFromWindow(fragment.searchInput.windowToken, 0)
                        true
                    }

                    else -> {
                        false
                    }
                }
            }
        }
    }
}
