/*
 * Loads an item's purchase information on whatever dispatcher the caller's coroutine uses, then
 * switches to the main thread to update the dialog views.
 */
package app.ui

import android.widget.TextView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.DetailActivity
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the purchase dialog with the item's price, asking the server whether it is bought; a
 * bought item closes the dialog.
 */
class VodInfoLoader(private val activity: DetailActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is set before the request, so it already records the purchase request while the
        // answer is pending; DialogKeyListener clears it on back.
        activity.purchaseRequested = true
        // vodData.name must be set; a null name throws before any request is made.
        val result = VodService(Config(activity, activity.pref), activity.pref).purchaseInfo(activity.vodData.name!!)
        withContext(Dispatchers.Main) {
            val priceView = activity.dialog.findViewById<TextView>(R.id.dialogPrice)
            if (result.status == Status.SUCCESS) {
                activity.isPurchased = result.data!!.purchased
                // The server's price is used when present; otherwise the item's own price is
                // shown.
                priceView.text = activity.getString(R.string.vod_price, result.data!!.price ?: activity.vodData.price)
                activity.showAccess()
            } else {
                // On failure, the dialog shows the error message in place of the price.
                priceView.text = result.message
            }
        }
    }
}
