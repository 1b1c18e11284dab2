/*
 * Shows the detail screen for one VOD: it inflates the layout, binds its views into lateinit
 * fields, embeds a ListFragment for related items and starts loading on a background coroutine.
 * The view fields are written only in onViewCreated, so code that reads them, such as
 * loadVodMetadata, must run after that point and before onDestroyView. Two main-looper handlers
 * hold posted work, and both are emptied when the view is destroyed so nothing posted earlier
 * touches views that no longer exist.
 */
package app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.callbacks.ListCallback
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.remote.responses.VodCategory
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.VodActivity
import br.cdn.tv.br.stbnative.presentation.presenter.ListFragment
import br.cdn.tv.br.stbnative.utils.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VodDetailFragment : BaseFragment() {

    /**
     * loadVodMetadata sets this back to false once the metadata has been shown.
     */
    var contentVisible = false
    var retryCount = 5
    /**
     * Holds the delayed step posted by scheduleUiUpdate; it is cleared on every new schedule and
     * in onDestroyView.
     */
    val delayHandler = Handler(Looper.getMainLooper())
    lateinit var title: TextView
    lateinit var description: TextView
    lateinit var releaseYear: TextView
    lateinit var movieSize: TextView
    lateinit var genre: TextView
    lateinit var ageRestriction: ImageView
    lateinit var imgBanner: ImageView
    var vodCategory: List<VodCategory> = emptyList()
    lateinit var listFragment: ListFragment
    lateinit var subtitle: TextView
    lateinit var multimedia: LinearLayout
    lateinit var bannerLayout: ConstraintLayout
    lateinit var detailsLayout: ConstraintLayout
    lateinit var timeoutTextView: TextView
    lateinit var vodFrag: View
    lateinit var errorFrag: View
    val uiHandler = Handler(Looper.getMainLooper())

    // Maps a numeric age rating to its badge drawable
    fun ageRatingDrawable(ageRating: String): Int {
        // The rating must parse as an integer, or toInt throws NumberFormatException. The bands
        // include their lower bound: "9" gives ic_age_l, "12" gives ic_age_12, "15" gives
        // ic_age_14, and 18 or more gives ic_age_18.
        val age = ageRating.toInt()
        return when {
            age < 10 -> R.drawable.ic_age_l
            age in 10 until 12 -> R.drawable.ic_age_10
            age in 12 until 14 -> R.drawable.ic_age_12
            age in 14 until 16 -> R.drawable.ic_age_14
            age in 16 until 18 -> R.drawable.ic_age_16
            else -> R.drawable.ic_age_18
        }
    }

    /**
     * Runs the first step at once on the UI thread, then drops any step still pending on
     * delayHandler before posting the next one 1000 ms later, so repeated calls leave only one
     * delayed step queued.
     */
    fun scheduleUiUpdate() {
        activity?.runOnUiThread(CountdownTask(this, 0))
        delayHandler.removeCallbacksAndMessages(null)
        delayHandler.postDelayed(CountdownTask(this, 1), 1000)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_vod_detail, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // Removing every callback and message keeps runnables posted earlier from reaching the
        // destroyed view hierarchy.
        uiHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById<TextView>(R.id.textview_detail_title)
        ageRestriction = view.findViewById<ImageView>(R.id.restrictionAge)
        releaseYear = view.findViewById<TextView>(R.id.textview_detail_season)
        movieSize = view.findViewById<TextView>(R.id.textview_detail_duration)
        description = view.findViewById<TextView>(R.id.textview_detail_description)
        imgBanner = view.findViewById<ImageView>(R.id.imageview_detail_background)
        genre = view.findViewById<TextView>(R.id.textview_detail_genre)
        multimedia = view.findViewById<LinearLayout>(R.id.multimediaContainer)
        bannerLayout = view.findViewById<ConstraintLayout>(R.id.detailsOverViewRoot)
        detailsLayout = view.findViewById<ConstraintLayout>(R.id.detailsRoot)
        subtitle = view.findViewById<TextView>(R.id.textview_detail_episodename)
        timeoutTextView = view.findViewById<TextView>(R.id.timeoutTextView)
        vodFrag = view.findViewById<View>(R.id.vodFrag)
        errorFrag = view.findViewById<View>(R.id.errorFrag)

        // The cast throws ClassCastException if any other activity hosts this fragment; the same
        // activity is later passed to the loader.
        val vodActivity = activity as VodActivity
        vodActivity.runOnUiThread(VodActivityRunnable(vodActivity, 2))

        val fragmentCtx = requireContext()
        val config = Config(fragmentCtx, getPref())

        listFragment = ListFragment()
        val listBundle = Bundle()
        // The child list receives the stored base URL, or an empty string when none has been
        // saved.
        listBundle.putString("baseUrl", getPref().getString("baseUrl", ""))
        listFragment.arguments = listBundle

        // commit does not run the add immediately but later on the main thread, so the callbacks
        // assigned below are already set when the child list is attached.
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.relatedVodsMenu, listFragment)
        fragmentTransaction.commit()

        val vodService = VodService(config, getPref())

        listFragment.listCallback = ListCallback(this, 6)
        listFragment.playbackCallback = PlaybackLambda(this, 1)
        // Loading runs on the IO dispatcher inside the fragment's lifecycleScope, so it is
        // cancelled when the fragment is destroyed. Any view changes it makes must switch back to
        // the main thread, as loadVodMetadata does.
        lifecycleScope.launch(Dispatchers.IO) { VodLoader(vodService, vodActivity, this@VodDetailFragment).load() }
    }
}
