/*
 * Shows one VOD item and keeps its data current. onCreate binds the views, attaches the key and
 * spinner listeners, adds the episode list fragment, launches DetailLoadCoroutine, and posts a
 * DispatchRunnable on refreshHandler five seconds later. loadDetails runs the requests on
 * Dispatchers.IO and writes the activity's fields only after all of them succeeded. showDetails
 * and showAccess then read those fields, so vodData has to be set first.
 */
package br.cdn.tv.br.stbnative.presentation

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.player.DispatchRunnable
import app.ui.DetailLoadCoroutine
import app.ui.DpadKeyListener
import app.ui.SeasonSpinnerListener
import app.ui.parseHtml
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VODFullInfo
import br.cdn.tv.br.stbnative.data.remote.responses.VodEpisode
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import br.cdn.tv.br.stbnative.utils.getImage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Detail of a VOD item (extra "vodName"): synopsis, play button behind the e-mail and purchase
 * checks, and for a series its seasons and episodes. The data is reloaded every five seconds.
 */
@AndroidEntryPoint
class DetailActivity : Hilt_DetailActivity() {

    @Inject
    lateinit var pref: SharedPreferences

    val refreshHandler = Handler(Looper.getMainLooper())
    var detailsLoaded = false
    /**
     * Reading it before a successful loadDetails throws UninitializedPropertyAccessException;
     * showDetails and showAccess both read it.
     */
    lateinit var vodData: VODFullInfo
    var isPurchased = false
    var vodTitle: String? = null
    var watching = "false"
    lateinit var dialog: Dialog
    var purchaseRequested = false
    var vodSelectEpisode: String? = null
    lateinit var spinner: Spinner
    var episodesBySeason: Map<String, Map<String, VodEpisode>>? = null
    val episodeFragment = EpisodeListFragment()
    lateinit var btnPlay: View
    lateinit var btnEpisode: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        spinner = findViewById(R.id.seasonSpinner)
        btnPlay = findViewById(R.id.btnPlay)
        btnEpisode = findViewById(R.id.btnEpisode)
        findViewById<View>(R.id.btnClose).setOnKeyListener(DpadKeyListener(this, 0))
        btnPlay.setOnKeyListener(DpadKeyListener(this, 1))
        btnEpisode.setOnKeyListener(DpadKeyListener(this, 2))
        spinner.onItemSelectedListener = SeasonSpinnerListener(this)
        // commit is asynchronous, so the fragment is attached on a later main-thread pass, not
        // before the next line runs.
        supportFragmentManager.beginTransaction().add(R.id.episodesContainer, episodeFragment).commit()

        lifecycleScope.launch(block = DetailLoadCoroutine(this, Ref.IntRef()))
        // Posted through refreshHandler so that onDestroy can cancel it while it is still pending.
        refreshHandler.postDelayed(DispatchRunnable(this, 6), 5000L)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message of this handler.
        refreshHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // A sold item not yet bought shows its price and hides the episode button; once bought, an
    // open purchase dialog closes.
    fun showAccess() {
        // Only selling == true can lock: selling true and not purchased is locked, while selling
        // null or false never is.
        val locked = vodData.selling == true && !isPurchased
        findViewById<TextView>(R.id.detailPrice).text = if (locked) getString(R.string.vod_locked, vodData.price) else ""
        // The button needs both unlocked access and at least one season; for example, an unlocked
        // item with null seasons stays GONE.
        btnEpisode.visibility = if (!locked && !episodesBySeason.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (!locked && ::dialog.isInitialized && dialog.isShowing) dialog.dismiss()
    }

    companion object {
        // Fetches the item and, when it is sold, whether this account bought it.
        suspend fun loadDetails(activity: DetailActivity): Boolean = withContext(Dispatchers.IO) {
            // !! throws NullPointerException if the activity was started without a vodName extra.
            val name = activity.intent.getStringExtra("vodName")!!
            // Each load builds a new service, and with it a new Retrofit.
            val service = VodService(Config(activity, activity.pref), activity.pref)
            val result = service.vodMetadata(name)
            val info = result.data
            // Returning here leaves the activity's fields as they were.
            if (result.status != Status.SUCCESS || info == null) return@withContext false
            var purchased = false
            if (info.selling == true) {
                val purchase = service.purchaseInfo(name)
                // A failed purchase lookup fails the whole load even though the metadata arrived.
                if (purchase.status != Status.SUCCESS) return@withContext false
                purchased = purchase.data!!.purchased
            }
            activity.vodData = info
            activity.isPurchased = purchased
            activity.vodTitle = info.metadata?.portugueseTitleEpisode ?: activity.intent.getStringExtra("title") ?: info.name
            // For example, watching_time null or "" gives "false", and any other text gives
            // "true".
            activity.watching = (!info.watching_time.isNullOrEmpty()).toString()
            activity.episodesBySeason = info.seasons
            true
        }

        /**
         * Touches views, so it belongs on the main thread, after loadDetails returned true.
         */
        fun showDetails(activity: DetailActivity) {
            val info = activity.vodData
            activity.findViewById<TextView>(R.id.detailTitle).text = activity.vodTitle
            activity.findViewById<TextView>(R.id.detailYear).text = info.year ?: info.metadata?.year
            activity.findViewById<TextView>(R.id.detailSynopsis).text = parseHtml(info.synopsis ?: info.metadata?.synopsis)
            val baseUrl = Config(activity, activity.pref)[PropertiesEnum.BASE_URL]
            getImage("$baseUrl/images/${info.name}_thumbnail.png_640_360", activity)
                .into(activity.findViewById<ImageView>(R.id.detailBackground))
            val seasons = info.seasons
            // Season keys sort as numbers: "10", "2", "1" are listed as 1, 2, 10. Keys that are
            // not numbers sort first and keep their map order.
            if (!seasons.isNullOrEmpty()) {
                // Selecting a season (the first one at once) lists its episodes.
                activity.spinner.adapter = ArrayAdapter(
                    activity, android.R.layout.simple_spinner_dropdown_item,
                    seasons.keys.sortedBy { it.toIntOrNull() }.map { activity.getString(R.string.vod_season, it) }
                )
                activity.spinner.visibility = View.VISIBLE
            }
            // Recomputes the price and the episode button for the freshly loaded data.
            activity.showAccess()
            activity.btnPlay.visibility = View.VISIBLE
            activity.btnPlay.requestFocus()
        }
    }
}
