/*
 * Pairs a dialog with its CountDownTimer so that dismissal, including the one PlayerCountDownTimer
 * mode 2 makes after reconnecting, also stops that timer and clears the fragment's released flag.
 */
package app.player2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.view.View

class PlayerDismissListener(
    private val fragment: PlayerFragment,
    private val dialog: AlertDialog,
    private val timer: CountDownTimer,
) : DialogInterface.OnDismissListener {
    /**
     * Dismissing the countdown dialog shows the spinner and stops its own countdown; without a
     * network, the confirm dialog opens instead.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {
        fragment.playerBinding.progressBar.visibility = View.VISIBLE
        timer.cancel()
        fragment.released = false
        val connectivityManager = fragment.requireActivity()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Offline means no active network, one neither connected nor connecting, or the fragment's
        // own noNetwork flag set.
        if (networkInfo == null ||
            networkInfo.isConnectedOrConnecting == false ||
                fragment.noNetwork
        ) fragment.showConfirmDialog()
    }

}
