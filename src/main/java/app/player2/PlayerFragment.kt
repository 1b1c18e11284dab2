/*
 * Plays live TV channels in ExoPlayer and drives channel changes from remote-control key events
 * delivered over EventBus. In onCreateView the channel and category lists are copied from the main
 * activity's channels view model into PlayerViewModel, the overlay views are built in code and the
 * first channel gets its EPG. onKeyUp moves the view model's current channel index, then loads it
 * at once or after a short zap timer. loadChannel resolves the stream URL on the IO dispatcher and
 * hands it to the player on the main thread. State shared across these steps includes
 * currentChannelName, forceRefresh, token and the player instance, so initPlayer must have run
 * before any stream arrives, and released and active gate the delayed token renewal.
 */
package app.player2

import adapter.CategoryAdapter
import adapter.CategoryClickListener
import adapter.ChannelClickListener
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.ui.PlayerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.mapper.toChannelDTO
import br.cdn.tv.br.stbnative.data.mapper.toChannelData
import br.cdn.tv.br.stbnative.data.repository.VodService
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.MainViewModel
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.channel.ChannelPlayerBroadcastReceiver
import br.cdn.tv.br.stbnative.presentation.channel.PlayerViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.Epg
import br.cdn.tv.br.stbnative.presentation.drm.DrmViewModel
import br.cdn.tv.br.stbnative.presentation.profile.language.LocaleHelper
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Event
import br.cdn.tv.br.stbnative.utils.PrefUtil
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import databinding.PlayerBinding
import dialog.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import renderer.PlayerRenderersFactory
import text.StringConverter
import util.ContextUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Opts the whole class into Media3's unstable API surface, which the player setup below uses.
 * Implementing both click-listener interfaces lets the main activity's category and channel grids
 * report selections back to this fragment.
 */
@UnstableApi
open class PlayerFragment : BaseFragment(), CategoryClickListener, ChannelClickListener {

    /**
     * Assigned in onCreateView; any read before the view exists throws because the property is
     * lateinit.
     */
    lateinit var playerBinding: PlayerBinding
    private lateinit var loadingBar: ProgressBar
    private var statusView: TextView? = null
    /**
     * Value of the "rtoken" preference, or "" when it is absent; it is passed to every renewToken
     * call made from this fragment.
     */
    private lateinit var rtoken: String
    private var channelNameView: TextView? = null
    private var channelNumberView: TextView? = null
    private var subtitleView: TextView? = null
    private var logoView: ImageView? = null
    private var channelInputView: TextView? = null
    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var programTitleView: TextView? = null
    private var nextStartView: TextView? = null
    private var nextEndView: TextView? = null
    private var nextTitleView: TextView? = null
    private var channelInfoLayout: LinearLayout? = null
    private var epgLayout: LinearLayout? = null
    var infoOverlay: LinearLayout? = null
    private var currentProgramLayout: LinearLayout? = null
    private var nextProgramLayout: LinearLayout? = null
    private var toast: Toast? = null
    /**
     * Hides the info overlay when it runs out; showChannelInfo cancels and replaces it on each
     * call, so only the latest showing counts down.
     */
    private var overlayTimer: CountDownTimer? = null
    /**
     * Pending delayed load after an up/down press; ENTER cancels it and treats that press as
     * zapping.
     */
    var zapTimer: CountDownTimer? = null
    /**
     * Five-second timeout that commits the typed channel number; every new digit restarts it.
     */
    private var digitTimer: CountDownTimer? = null
    /**
     * Null until onCreateView copies the stored auth token; until then, callers fall back to
     * authResponse.token.
     */
    private var token: String? = null
    private lateinit var authResponse: AuthRenewResponseDTO
    private lateinit var exoPlayer: ExoPlayer
    private var baseUrl: String? = null
    private var userName: String? = ""
    lateinit var exoView: PlayerView
    private var expireTime: Long = 0
    private var startTime: Long = 0
    /**
     * Name of the channel whose stream was last handed to the player; loadChannel skips a request
     * for the same name unless forceRefresh is set. It starts as "", so the first load always
     * proceeds.
     */
    private var currentChannelName = ""
    private var channelId = 0
    private var channelListReady = false
    private var parentalControl: String? = null
    private var busRegistered: Boolean = false
    private var channelList: List<ChannelData> = emptyList()
    private var categoryList: List<Categories> = emptyList()
    /**
     * Category name and channel list that the back handler and restoreChannelList push to the main
     * activity; a collector keeps it equal to the view model's current category while the view
     * exists.
     */
    private var selectedCategoryPair: Pair<String, List<ChannelData>> = Pair("", emptyList())
    /**
     * Stays 0 until onCreateView derives it from the token expiry; refreshAuth does nothing with a
     * delay of 0 or less.
     */
    private var tokenRefreshDelay: Long = 0
    /**
     * True until the first LEFT or ENTER press, which fills the channel menu before opening it.
     */
    private var initialLoad = true
    var overlayShown = true
    var digitMode = false
    /**
     * Channel number typed so far, built up one decimal digit at a time.
     */
    private var digitBuffer = 0
    private var searchText = ""
    private var exitDialog: AlertDialog? = null
    private var errorDialog: AlertDialog? = null
    var confirmDialog: AlertDialog? = null
    private var active = true
    private val channelReceiver = ChannelPlayerBroadcastReceiver()
    private var filteredChannels: List<ChannelData> = emptyList()
    var currentChannel: ChannelDTO? = null
    var programLabel = ""
    /**
     * The time of the press before the last up/down key, kept for the long-press test on UP.
     */
    private var previousKeyTime: Long = 0
    private var lastKeyTime: Long = 0
    private var longPress = false
    private var channelChanging = false
    private var economicMode = false
    private var epgSummary = ""
    lateinit var mainActivity: MainActivity
    /**
     * Copied from the auth response in onCreateView.
     */
    private var ratingLimit = 16
    private lateinit var selectedCategory: Categories
    var backPressedOnce = false
    /**
     * Volatile because refreshAuth reads it from an IO-dispatcher coroutine while the main thread
     * sets it in releasePlayer.
     */
    @Volatile
    var released = false
    private var pendingIndex: Int = 0
    /**
     * Makes loadChannel reload even when the channel name has not changed; reconnect sets it, and
     * a successful stream handoff clears it.
     */
    private var forceRefresh = false
    private var firstLaunch = true
    val playerViewModel: PlayerViewModel by viewModels()
    private val drmViewModel: DrmViewModel by viewModels()
    /**
     * Built on first use, which happens when initPlayer creates the media source factory.
     */
    private val dataSourceFactory by lazy(DataSourceFactoryProvider(this))
    private val mainViewModel: MainViewModel by activityViewModels()
    private var resumed = false
    private var rememberLastChannel = false
    var changingChannelPositionFlag = false
    var noNetwork = false

    /**
     * Looked up lazily from the fragment's view, so it can only be read after onCreateView has
     * returned a view.
     */
    private val channelsGrid: GridView by lazy { requireView().findViewById(R.id.channelsGrid) }

    /**
     * The loading bar is visible only while ExoPlayer is buffering. Any playback error opens the
     * reconnect countdown dialog instead of the plain error dialog.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            loadingBar.visibility =
                if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
        }

        override fun onPlayerError(error: PlaybackException) {
            showConfirmDialog()
        }
    }

    /**
     * Pushes selectedCategoryPair back into the main activity's channel list and into the view
     * model. This is called for each main-view-model event and, per the back callback, on back
     * presses. It does nothing while the activity has locked the list or when the view model's
     * last category holds no channels.
     */
    fun restoreChannelList() {
        if (!mainActivity.channelListLocked && playerViewModel.lastCategory.value.second.isNotEmpty()) {
            mainActivity.setChannelList(selectedCategoryPair.second, selectedCategoryPair.first, this)
            mainActivity.showChannelList(selectedCategoryPair.first, selectedCategoryPair.second)
            playerViewModel.setCategoryChannels(selectedCategoryPair.first, selectedCategoryPair.second)
        }
    }

    /**
     * Hides the video and sets released before tearing down the player, so a token renewal still
     * waiting in refreshAuth is skipped. It runs from onPause, onStop, onDestroy and
     * showErrorDialog.
     */
    private fun releasePlayer() {
        exoView.visibility = View.GONE
        released = true
        exoPlayer.release()
        exoPlayer.pause()
        exoPlayer.release()
    }

    /**
     * Used when a typed number is not found in the current category: it switches to the first
     * category paired with filteredChannels (the full list set by loadCategories). For example,
     * channel 105 at position 42 of that list sets the current index to 42 and starts playback.
     * With no categories, or no id match, only the not-found toast appears.
     */
    private fun tuneToChannel(channel: ChannelData) {
        categoryList.firstOrNull()?.let { category ->
            playerViewModel.setCategoryChannels(category.name, filteredChannels)
            selectedCategoryPair = Pair(category.name, filteredChannels)
            val index = filteredChannels.indexOfFirst { it.id == channel.id }
            if (index >= 0) {
                playerViewModel.currentChannelIndex = index
                val c = channel.toChannelDTO()
                val epg = fetchEpg(c)
                c.addEpg(epg)
                c.epg!!.currentProgram = 0
                loadChannel(true, channel)
                showChannelInfo(c)
                mainActivity.showChannelList(
                    category.name,
                    filteredChannels
                )
                mainActivity.showCategory(
                    category,
                    0,
                    filteredChannels,
                    this@PlayerFragment
                )
                return
            }
        }
        showToast(getString(R.string.channel_not_found))
    }

    /**
     * Cancels the previous toast first, so quick successive messages replace each other instead of
     * queueing.
     */
    private fun showToast(message: String) {
        toast?.cancel()
        toast = null
        toast = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).apply { show() }
    }

    /**
     * Each digit shifts the buffer one decimal place: pressing 1, 2 and 3 gives 1, 12 and then
     * 123. Digits are added only while the buffer is below 9999, so at most five digits are kept
     * (1234 becomes 12345, and later presses are ignored). The overlay is hidden so the input box
     * is visible. When the restarted five-second timer finishes, the number is committed, unless
     * BACK or ENTER has already left digit mode.
     */
    private fun onDigitPressed(d: Int) {
        digitMode = true
        digitTimer?.cancel()
        toast?.cancel()
        toast = null
        hideOverlay()
        if (digitBuffer < 9999) {
            digitBuffer = digitBuffer * 10 + d
            channelInputView?.text = digitBuffer.toString()
            channelInputView?.visibility = View.VISIBLE
        }
        digitTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                if (digitMode) switchToTypedChannel()
            }
        }
        digitTimer?.start()
    }

    /**
     * Uses non-null assertions, so it must only run after onCreateView has built the EPG views.
     */
    private fun clearEpgViews() {
        startTimeView!!.text = ""
        programTitleView!!.text = ""
        endTimeView!!.text = ""
        nextStartView!!.text = ""
        nextTitleView!!.text = ""
        nextEndView!!.text = ""
    }

    /**
     * Fills the "now" row from currentProgram and the "next" row from the program after it. When
     * the current program is the last one, the next row repeats it: with three programs and
     * currentProgram 2, both rows show program 2. If currentProgram is past the end, the views are
     * only cleared and the layout's visibility is left as it was. epg must be non-null.
     */
    private fun showEpg(epg: Epg?) {
        clearEpgViews()
        if (epg!!.programsList.size > epg.currentProgram) {
            val (s, e, t) = epg.programsList[epg.currentProgram]
            val index = if (epg.currentProgram + 1 < epg.programsList.size) epg.currentProgram + 1 else epg.currentProgram
            val (s2, e2, t2) = epg.programsList[index]

            startTimeView!!.text = formatTime(s)
            programTitleView!!.text = t
            endTimeView!!.text = formatTime(e)

            nextStartView!!.text = formatTime(s2)
            nextTitleView!!.text = t2
            nextEndView!!.text = formatTime(e2)

            epgLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Looks for the typed number first in the current category, then in filteredChannels. The
     * digit state is reset before any loading, so a digit timer that finishes later finds
     * digitMode false and does nothing. A match in the current category is played there; a match
     * found only in the full list goes through tuneToChannel. Exceptions raised while loading are
     * printed and end in the not-found toast.
     */
    private fun switchToTypedChannel() {
        val targetNumber = digitBuffer
        val typedChannel = playerViewModel.currentCategory.value.second.find { it.number.toInt() == targetNumber }
            ?: filteredChannels.find { it.number.toInt() == targetNumber }
        digitMode = false
        digitBuffer = 0
        channelInputView?.text = ""
        channelInputView?.visibility = View.GONE
        if (typedChannel != null) {
            try {
                val index = playerViewModel.currentCategory.value.second.indexOfFirst { it.id == typedChannel.id }
                if (index >= 0) {
                    playerViewModel.currentChannelIndex = index
                    val channel = typedChannel.toChannelDTO()
                    val epg = fetchEpg(channel)
                    channel.addEpg(epg)
                    channel.epg!!.currentProgram = 0
                    loadChannel(true, typedChannel)
                    showChannelInfo(channel)
                    return
                }
                tuneToChannel(typedChannel)
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        showToast(getString(R.string.channel_not_found))
    }

    /**
     * Each call also schedules a delayed token renewal. The request covers twelve hours (43200
     * seconds) starting now, in epoch seconds: a start of 1000 gives an end of 44200. The guide id
     * is the StringConverter result minus its first ten characters. A result shorter than ten
     * characters throws StringIndexOutOfBoundsException, which is caught so the request is
     * skipped. The method returns whatever playerViewModel.epg holds once loadEpg returns.
     */
    fun fetchEpg(channel: ChannelDTO): Epg {
        refreshAuth(tokenRefreshDelay)
        try {
            val start = System.currentTimeMillis() / 1000
            val end = start + 43200
            val id = StringConverter.convert(6, channel.guide).substring(10)
            playerViewModel.loadEpg(id, token ?: authResponse.token, start.toString(), end.toString())
        } catch (e: StringIndexOutOfBoundsException) {
            e.printStackTrace()
        }
        return playerViewModel.epg.value
    }

    /**
     * Cancelling the overlay timer first stops it from acting on an overlay that is already
     * hidden. Alpha goes back to fully opaque so the next showing starts visible.
     */
    private fun hideOverlay() {
        overlayTimer?.cancel()
        infoOverlay?.visibility = View.GONE
        infoOverlay?.alpha = 1F
        overlayShown = false
    }

    /**
     * Pairs the first category's name (or "" when there are none) with the whole channel list.
     * filteredChannels and the activity's search results start as that full list.
     */
    private fun loadCategories() {
        playerViewModel.setCategoryChannels(
            playerViewModel.categories.value.firstOrNull()?.name ?: "",
            channelList
        )
        mainActivity.searchResultsFlow = MutableStateFlow(channelList)
        filteredChannels = channelList
    }

    /**
     * Any previous player is released and loses the listener before a new one is built, because
     * reconnect calls this while a player may still exist. Decoder fallback lets ExoPlayer try
     * another decoder when the preferred one fails to initialize. Passing true with the audio
     * attributes makes the player handle audio focus itself. The media source factory is built on
     * dataSourceFactory, so every stream goes through it.
     */
    private fun initPlayer() {
        if (::exoPlayer.isInitialized) {
            exoPlayer.apply {
                release()
                removeListener(playerListener)
            }
        }
        val trackSelector = DefaultTrackSelector(requireContext())
        val renderersFactory: DefaultRenderersFactory = PlayerRenderersFactory(requireContext())
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        DefaultBandwidthMeter.Builder(requireContext()).build()
        exoPlayer = ExoPlayer.Builder(requireContext(), renderersFactory)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
            .setAudioAttributes(audioAttributes, true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        // The built-in controller stays off because remote keys reach this fragment through
        // EventBus, not through the player view.
        exoView.apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            player = exoPlayer
            hideController()
            useController = false
            controllerAutoShow = false
        }
        exoPlayer.apply {
            volume
            addListener(playerListener)
        }
    }

    /**
     * The host must be a MainActivity; otherwise the non-null assertion throws here. authResponse
     * is set only when preferences hold "userData"; without it the lateinit stays unset, and later
     * reads such as in fetchEpg throw. View-model state is cleared, so each fragment instance
     * starts from an empty player state.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity = (ContextUtil.findActivity(context) as? MainActivity)!!

        rtoken = pref.getString("rtoken", "") ?: ""
        userName = pref.getString("userName", "")

        programLabel = getString(R.string.now).uppercase(Locale.ROOT)

        PrefUtil.getObjectFromSharedPreferences(pref, "userData", AuthRenewResponseDTO::class.java)?.let {
            authResponse = it
        }
        playerViewModel.clearState()

        // Back presses are taken by this callback for the whole fragment lifetime: PlayerCallbacks
        // kind 0 restores the channel list and then runs the double-back handler.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressed = PlayerCallbacks(this, 0)).isEnabled = true
    }

    /**
     * Everything inside the resumed guard runs only while the first onResume has not happened:
     * building the overlay, the player and the category adapter. A view recreated after that
     * reuses the references from the first build. The category collector and the broadcast
     * receiver registration run on every view creation.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        playerBinding = PlayerBinding.inflate(inflater, container, false)
        // EPG updates are collected before the first EPG is asked for below.
        viewLifecycleOwner.lifecycleScope.launch { StateCollectorLambda(this@PlayerFragment).run() }
        // The player screen is forced to landscape for as long as the activity keeps this request.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // On the first creation tokenRefreshDelay is still 0, so this call schedules nothing; the
        // delay is computed further down.
        refreshAuth(tokenRefreshDelay)
        channelList = mainActivity.getChannelsViewModel().channels.value
        categoryList = mainActivity.getChannelsViewModel().categories.value

        playerViewModel.setCategoryChannels(
            categoryList.firstOrNull()?.name ?: "",
            channelList
        )
        playerViewModel.setCategories(categoryList)

        // Stays at its empty default when there are no categories.
        if (categoryList.isNotEmpty()) selectedCategoryPair = Pair(
            categoryList.first().name,
            channelList
        )

        if (!resumed) {
            exoView = playerBinding.playerView
            exoView.requestFocus()

            statusView = playerBinding.statusText
            loadingBar = playerBinding.progressBar
            val overlayContainer = playerBinding.overlayContainer

            // Initialize player components
            initPlayer()

            // Initialize UI elements programmatically
            channelNameView = TextView(requireContext()).apply {
                // The same look (white, Open Sans from assets) is repeated for each overlay text
                // view below; only size, padding and gravity differ.
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 25f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(25, 5, 0, 5)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }

            channelNumberView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 25f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(25, 5, 25, 5)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.START
            }

            logoView = ImageView(requireContext()).apply {
                layoutParams = RelativeLayout.LayoutParams(150, 100)
            }

            // Replaces the START gravity set when the view was created, so the channel number is
            // right-aligned within its own bounds.
            channelNumberView!!.gravity = Gravity.RIGHT

            subtitleView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(25, 5, 25, 5)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.START
            }

            val numberNameSeparator = TextView(requireContext())
            numberNameSeparator.setTextColor(Color.parseColor("#9fbfdf"))
            numberNameSeparator.textSize = 25f
            numberNameSeparator.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            numberNameSeparator.text = " - "

            val logoSpacer = TextView(requireContext())
            logoSpacer.setTextColor(Color.parseColor("#9fbfdf"))
            logoSpacer.layoutParams = RelativeLayout.LayoutParams(50, 50)

            // Channel information layout
            channelInfoLayout = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL

                val channelNumberAndName = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    addView(channelNumberView)
                    addView(numberNameSeparator)
                    addView(channelNameView)
                }

                val subtitleLayout = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    addView(subtitleView)
                }

                val channelInfoLayoutNumberAndSubtitle = LinearLayout(requireContext()).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(channelNumberAndName)
                    addView(subtitleLayout)
                }

                // Left to right: a fixed 50-pixel spacer, the 150×100 logo, then a column with
                // "number - name" above the subtitle.
                addView(logoSpacer)
                addView(logoView)
                addView(channelInfoLayoutNumberAndSubtitle)
                setPadding(25, 0, 0, 25)
            }

            // EPG UI components
            startTimeView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(0, 0, 0, 5)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.LEFT
            }

            programTitleView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(25, 5, 25, 5)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }

            endTimeView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(0, 0, 0, 5)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER
            }

            nextStartView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(0, 0, 0, 5)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.LEFT
            }

            nextTitleView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(25, 5, 25, 5)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }

            nextEndView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 15f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                setPadding(0, 0, 0, 5)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER
            }

            val playArrow = TextView(requireContext())
            playArrow.setTextColor(Color.parseColor("#9fbfdf"))
            playArrow.textSize = 25f
            playArrow.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            playArrow.text = "\u25b6"

            val currentTimeSeparator = TextView(requireContext())
            currentTimeSeparator.setTextColor(Color.parseColor("#ffffff"))
            currentTimeSeparator.textSize = 15f
            currentTimeSeparator.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            currentTimeSeparator.text = " - "

            val nextTimeSeparator = TextView(requireContext())
            nextTimeSeparator.setTextColor(Color.parseColor("#ffffff"))
            nextTimeSeparator.textSize = 15f
            nextTimeSeparator.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            nextTimeSeparator.text = " - "

            val programLabelView = TextView(requireContext()).apply {
                // A fixed id so showPrevProgram and the RIGHT key can find this label with
                // findViewById and switch it between "now" and "next".
                id = 1
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 8f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                text = programLabel
            }

            val nextLabelView = TextView(requireContext()).apply {
                setTextColor(Color.parseColor("#ffffff"))
                textSize = 8f
                typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
                text = getString(R.string.next).uppercase(Locale.ROOT)
            }

            val labelSpacer = TextView(requireContext())
            labelSpacer.setTextColor(Color.parseColor("#9fbfdf"))
            labelSpacer.layoutParams = RelativeLayout.LayoutParams(10, 10)

            // Program EPG layouts
            epgLayout = LinearLayout(requireContext()).apply {
                // From top to bottom: the "now" label, the current program row, a small spacer,
                // the "next" label and the next program row. Each row reads start, " - ", end,
                // then the title.
                currentProgramLayout = LinearLayout(requireContext()).apply {
                    addView(startTimeView)
                    addView(currentTimeSeparator)
                    addView(endTimeView)
                    addView(programTitleView)
                }
                nextProgramLayout = LinearLayout(requireContext()).apply {
                    addView(nextStartView)
                    addView(nextTimeSeparator)
                    addView(nextEndView)
                    addView(nextTitleView)
                }
                addView(programLabelView)
                addView(currentProgramLayout)
                addView(labelSpacer)
                addView(nextLabelView)
                addView(nextProgramLayout)
                orientation = LinearLayout.VERTICAL
                setPadding(50, 0, 0, 0)
            }

            // Define layout parameters
            val overlayParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            val infoBarParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, 0, 0)
            }
            overlayParams.setMargins(0, 0, 0, 0)

            val textViewUp = TextView(requireContext())
            textViewUp.setTextColor(Color.parseColor("#9fbfdf"))
            textViewUp.textSize = 25f
            textViewUp.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            textViewUp.text = "\u25b2"

            val overlayPrevBar = LinearLayout(requireContext()).apply {
                addView(textViewUp)
            }

            val textViewDown = TextView(requireContext())
            textViewDown.setTextColor(Color.parseColor("#9fbfdf"))
            textViewDown.textSize = 25f
            textViewDown.typeface = Typeface.createFromAsset(requireActivity().getAssets(), "open_sans.ttf")
            textViewDown.text = "\u25b2"

            val overlayNextBar = LinearLayout(requireContext()).apply {
                addView(textViewDown)
                rotation = 180f
            }

            // Set up the video player UI
            infoOverlay = LinearLayout(requireContext()).apply {
                // The info bar spans the width with channel info on the left and EPG on the right,
                // over a translucent background.
                val infoBar = LinearLayout(requireContext()).apply {
                    addView(channelInfoLayout)
                    addView(epgLayout)
                    layoutParams = infoBarParams
                    setPadding(0, 15, 0, 55)
                    setVerticalGravity(Gravity.CENTER)
                    setBackgroundColor(Color.parseColor("#B3202529"))
                }

                addView(infoBar)

                // The overlay starts hidden and sits at the bottom of the screen; showChannelInfo
                // makes it visible.
                visibility = View.GONE
                layoutParams = overlayParams
                setHorizontalGravity(Gravity.START)
                setVerticalGravity(Gravity.BOTTOM)
                orientation = LinearLayout.HORIZONTAL
            }

            overlayContainer.addView(infoOverlay)

            longPress = false

            // The renewal goes through the view model. The token field is still taken from the
            // stored auth response right away, so fetchEpg and loadChannel have a value before any
            // renewal finishes.
            playerViewModel.renewToken(rtoken)
            token = authResponse.token
            expireTime = authResponse.expire
            economicMode = authResponse.economic
            parentalControl = authResponse.parental
            // Collected in the fragment's lifecycle scope, not the view's, so it lasts until the
            // fragment is destroyed. Each unlock redraws the EPG of the channel that is playing,
            // which the rating check in showChannelInfo would otherwise hide.
            lifecycleScope.launch {
                playerViewModel.parentalUnlocked.collect { unlocked ->
                    if (unlocked) currentChannel?.let { showEpgIfAvailable(it) }
                }
            }
            ratingLimit = authResponse.rating
            val config = Config(requireContext(), pref)
            baseUrl = config.get(PropertiesEnum.BASE_URL)
            Log.i("PlayerFragment", "userAgent: acme-stb")
            loadCategories()

            // One tenth of the remaining token lifetime: a difference of 3,600,000 gives 360,000,
            // which delay() reads as milliseconds. An already expired token gives a negative
            // value, so refreshAuth schedules nothing.
            tokenRefreshDelay = (expireTime - now().time) / 10
            previousKeyTime = System.currentTimeMillis()
            lastKeyTime = System.currentTimeMillis()
            drmViewModel.loadDrm()
            active = true

            if (pref.getString("channel", null) != null) {
                pref.getString("channel", "")!!.toInt()
            }

            // Applies the saved language, or "pt" when none is saved, as the process default
            // locale.
            val localeContext = requireContext()
            val locale = Locale(pref.getString("SELECTED_LANGUAGE", "pt") ?: "pt")
            Locale.setDefault(locale)
            val configuration = Configuration(localeContext.resources.configuration)
            configuration.setLocale(locale)
            localeContext.createConfigurationContext(configuration)

            mainActivity.playerOpened = true

            channelInputView = playerBinding.channelInput

            // Prepares the channel at the current index, with its EPG starting at the first
            // program; the overlay state later reads it from the view model.
            val channel = playerViewModel.getChannelDto(playerViewModel.currentChannelIndex)
            channel.addEpg(fetchEpg(channel))
            channel.epg!!.currentProgram = 0
            // String.toBoolean is true only for "true" ignoring case, so any other value turns the
            // option off.
            rememberLastChannel = Config(requireContext(), pref).get(PropertiesEnum.LASTCHAN).toBoolean()

            // The category grid gets a fresh adapter, and this fragment becomes its listener, so
            // category clicks arrive here through CategoryClickListener.
            mainActivity.categoryAdapter = CategoryAdapter(
                categoryList,
                mainActivity.config?.get(PropertiesEnum.BASE_URL) ?: "",
                mainActivity
            )
            mainActivity.binding.categoriesGrid.windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
            mainActivity.binding.categoriesGrid.adapter = mainActivity.categoryAdapter

            mainActivity.binding.categoriesGrid.setHasFixedSize(true)
            mainActivity.categoryAdapter.listener = this@PlayerFragment
        }

        // Keeps selectedCategoryPair equal to the view model's current category for the life of
        // this view.
        viewLifecycleOwner.lifecycleScope.launch {
            playerViewModel.currentCategory.collect { selectedCategoryPair = it }
        }

        // Register receiver
        val filter = IntentFilter().apply {
            addAction("CHANNEL_PLAYER")
        }
        // The receiver is registered each time the view is created.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(channelReceiver, filter)

        return playerBinding.root
    }

    /**
     * Releases the player and clears the view-model state that onCreate also cleared, so a later
     * instance starts empty.
     */
    final override fun onDestroy() {
        super.onDestroy()
        Log.d("PlayerFragment", "onDestroy")
        releasePlayer()
        playerViewModel.clearState()
    }

    /**
     * Unregisters from EventBus and the receiver only when onStart registered them, so a second
     * pause does not unregister twice. The player is released on every pause.
     */
    final override fun onPause() {
        super.onPause()
        if (busRegistered) {
            busRegistered = false
            EventBus.getDefault().unregister(this)
            val broadcastManager = LocalBroadcastManager.getInstance(requireContext())
            broadcastManager.unregisterReceiver(channelReceiver)
        }
        Log.d("PlayerFragment", "onPause")

        releasePlayer()
    }

    final override fun onResume() {
        super.onResume()
        // The first resume reapplies the language and reloads the last channel; every resume renews
        // the token.
        if (!resumed) {
            resumed = true
            // check if language changed
            if (pref.getBoolean("languageChanged", false)) {
                pref.edit().putBoolean("languageChanged", false).apply()
                val language = pref.getString("SELECTED_LANGUAGE", "pt")
                LocaleHelper.applyActivityLocale(activity as MainActivity, language ?: "pt")
                val savedLanguage = mainActivity.getPrefs().getString("SELECTED_LANGUAGE", "pt")
                val locale = Locale(savedLanguage ?: "pt")
                Locale.setDefault(locale)
                val configuration = Configuration(mainActivity.resources.configuration)
                configuration.setLocale(locale)
                // API 24 and later take the configuration through createConfigurationContext;
                // older versions update the activity's resources in place.
                if (Build.VERSION.SDK_INT >= 24) {
                    mainActivity.createConfigurationContext(configuration)!!
                } else {
                    mainActivity.resources.updateConfiguration(configuration, mainActivity.resources.displayMetrics)
                }
            }

            (activity as AppCompatActivity).supportActionBar!!.hide()

            Log.d("PlayerFragment", "onResume()")

            if (pref.getString("channel", null) != null) {
                pref.getString("channel", "")!!.toInt()
            }

            // reloadLastChannel is not a suspend function, so this runs synchronously on the main
            // thread. The network work is in loadChannel's own IO coroutine. Exceptions are
            // printed so the resume continues to start playback.
            try {
                runBlocking {
                    reloadLastChannel()
                    true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            exoPlayer.playWhenReady = true
            exoPlayer.play()
        }
        // The renewal runs in the background, so the resume does not wait for the server.
        playerViewModel.renewToken(pref.getString("rtoken", "") ?: "")
    }

    /**
     * Guarded by busRegistered so a second start does not register twice on EventBus. Setting
     * active lets pending token renewals go through again.
     */
    final override fun onStart() {
        super.onStart()
        println("onStart was called")
        if (!busRegistered) {
            busRegistered = true
            // Register on the event bus for key events
            EventBus.getDefault().register(this)
        }
        active = true
    }

    /**
     * Clearing active makes a token renewal that is still waiting in refreshAuth skip its call.
     */
    final override fun onStop() {
        super.onStop()
        active = false

        releasePlayer()
    }

    /**
     * The menu container stays transparent for 800 ms while updateMenuLayout rearranges it, then
     * becomes visible again. Every main-view-model event restores the channel list.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity.binding.menuContainer.alpha = 0f
        mainActivity.updateMenuLayout()
        Handler().postDelayed({ mainActivity.binding.menuContainer.alpha = 1f }, 800)
        mainViewModel.events.observe(viewLifecycleOwner) {
            restoreChannelList()
        }

        val language = pref.getString("SELECTED_LANGUAGE", "pt")
        LocaleHelper.applyLocale(requireContext().applicationContext, language ?: "pt")

        val service = VodService(Config(requireContext(), pref), pref)

        // The server timestamp is fetched off the main thread; any exception is printed, so view
        // creation is not affected.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                service.getServerTimestamp(rtoken)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Receives key events posted on EventBus and ignores them while the main activity's menu is
     * open. In digit mode only ENTER/CENTER, BACK and digits act. Otherwise, digits start digit
     * mode, up/down change the channel, left/right move through the EPG or open the menu, and
     * ENTER opens the menu. It returns true in every case.
     */
    @Subscribe
    @RequiresApi(24)
    fun onKeyUp(keyCode: Event): Boolean {
        if (!mainActivity.isMenuOpen()) {
            if (digitMode) {
                // show chan no editor
                when (keyCode.keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        longPress = true
                        switchToTypedChannel()
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        digitMode = false
                        digitBuffer = 0
                        channelInputView?.text = ""
                        channelInputView?.visibility = View.GONE // Hide the edittext
                    }
                    KeyEvent.KEYCODE_0 -> onDigitPressed(0)
                    KeyEvent.KEYCODE_1 -> onDigitPressed(1)
                    KeyEvent.KEYCODE_2 -> onDigitPressed(2)
                    KeyEvent.KEYCODE_3 -> onDigitPressed(3)
                    KeyEvent.KEYCODE_4 -> onDigitPressed(4)
                    KeyEvent.KEYCODE_5 -> onDigitPressed(5)
                    KeyEvent.KEYCODE_6 -> onDigitPressed(6)
                    KeyEvent.KEYCODE_7 -> onDigitPressed(7)
                    KeyEvent.KEYCODE_8 -> onDigitPressed(8)
                    KeyEvent.KEYCODE_9 -> onDigitPressed(9)
                }
            } else when (keyCode.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // Only hides the overlay when it is on screen; BACK does nothing else here.
                    if (infoOverlay!!.isShown) {
                        hideOverlay()
                    }
                }
                KeyEvent.KEYCODE_MENU -> {
                    mainActivity.openChannelMenu(false)
                    hideOverlay()
                    Handler(Looper.getMainLooper())
                    return true
                }
                KeyEvent.KEYCODE_0 -> { onDigitPressed(0)
                    return true }
                KeyEvent.KEYCODE_1 -> { onDigitPressed(1)
                    return true }
                KeyEvent.KEYCODE_2 -> { onDigitPressed(2)
                    return true }
                KeyEvent.KEYCODE_3 -> { onDigitPressed(3)
                    return true }
                KeyEvent.KEYCODE_4 -> { onDigitPressed(4)
                    return true }
                KeyEvent.KEYCODE_5 -> { onDigitPressed(5)
                    return true }
                KeyEvent.KEYCODE_6 -> { onDigitPressed(6)
                    return true }
                KeyEvent.KEYCODE_7 -> { onDigitPressed(7)
                    return true }
                KeyEvent.KEYCODE_8 -> { onDigitPressed(8)
                    return true }
                KeyEvent.KEYCODE_9 -> { onDigitPressed(9)
                    return true }
                // A press counts as long when at least a second has passed since the previous
                // up/down press. Presses at 0 ms and 400 ms are short, so they go through the 1250
                // ms zap timer and only the last one loads. A press at 1600 ms (1200 ms after the
                // previous one) loads the channel at once. showPrevProgram runs before the index
                // moves, so it acts on the channel being left.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    previousKeyTime = lastKeyTime
                    lastKeyTime = System.currentTimeMillis()
                    longPress = lastKeyTime - previousKeyTime >= 1000
                    programLabel = getString(R.string.now).uppercase(Locale.ROOT)
                    showPrevProgram()
                    try {
                        epgLayout!!.visibility = View.GONE
                        playerViewModel.channelUp()

                        programLabel = getString(R.string.now)

                        if (longPress) {
                            playCurrentChannel()
                            return true
                        }
                        startZapTimer()
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return true
                    }
                }
                // The same rule as UP, computed from lastKeyTime before it is updated. Both keys
                // share lastKeyTime, so mixing up and down presses still counts as rapid zapping.
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    longPress = System.currentTimeMillis() - lastKeyTime >= 1000
                    lastKeyTime = System.currentTimeMillis()
                    programLabel = getString(R.string.now).uppercase(Locale.ROOT)
                    showPrevProgram()
                    try {
                        epgLayout!!.visibility = View.GONE
                        playerViewModel.channelDown()

                        programLabel = getString(R.string.now)

                        if (longPress) {
                            playCurrentChannel()
                            return true
                        }
                        startZapTimer()
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return true
                    }
                }
                // While the overlay is visible, LEFT steps back through the EPG instead of opening
                // the menu. The first press that opens the menu fills it first with the current
                // category, the selected positions and the first category.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    pref.edit().putBoolean("inProfile", false).apply()
                    if (infoOverlay!!.isShown) {
                        showPrevProgram()
                        return true
                    }
                    if (initialLoad) {
                        initialLoad = false
                        mainActivity.showChannelList(
                            playerViewModel.currentCategory.value.first,
                            playerViewModel.currentCategory.value.second
                        )
                        mainActivity.setSelectedCategory(playerViewModel.selectedCategoryPosition)
                        mainActivity.updateMenuLayout()
                        mainActivity.scrollCategoryTo(playerViewModel.selectedCategoryPosition)
                        mainActivity.showCategory(
                            playerViewModel.categories.value[0],
                            playerViewModel.selectedChannelPosition,
                            playerViewModel.currentCategory.value.second,
                            this
                        )
                    }
                    mainActivity.openChannelMenu(false)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // The EPG advances only while currentProgram stays at most two below the end,
                    // so the "next" row always shows a different program. With five programs,
                    // currentProgram can go from 0 up to 3 and no further.
                    if (playerViewModel.epg.value.programsList.size > 2) {
                        val chan = playerViewModel.getChannelDto(playerViewModel.currentChannelIndex)
                        if (chan.epg!!.programsList.size - 1 > chan.epg!!.currentProgram + 1) {
                            programLabel = getString(R.string.next).uppercase(Locale.ROOT)
                            chan.epg!!.nextProgram()
                            showChannelInfo(chan)
                        }
                        epgLayout!!.findViewById<TextView>(1).text = programLabel
                    }
                    return true
                }
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    pref.edit().putBoolean("inProfile", false).apply()

                    // A pending zap timer is cancelled so its delayed load does not run. The press
                    // then counts as zapping, which skips the first-load menu fill and is passed
                    // on to openChannelMenu.
                    val isZapping = zapTimer?.let {
                        it.cancel()
                        zapTimer = null
                        true
                    } ?: false

                    if (initialLoad && !isZapping) {
                        initialLoad = false
                        mainActivity.showChannelList(
                            playerViewModel.currentCategory.value.first,
                            playerViewModel.currentCategory.value.second
                        )
                        mainActivity.setSelectedCategory(playerViewModel.selectedCategoryPosition)
                        mainActivity.updateMenuLayout()
                        mainActivity.scrollCategoryTo(playerViewModel.selectedCategoryPosition)
                        mainActivity.showCategory(
                            playerViewModel.categories.value[0],
                            playerViewModel.selectedChannelPosition,
                            playerViewModel.currentCategory.value.second,
                            this
                        )
                    }

                    mainActivity.openChannelMenu(isZapping)
                    return true
                }
            }
        }
        return true
    }

    /**
     * c must be non-null; a channel with no EPG or an empty program list leaves the EPG views as
     * they are.
     */
    private fun showEpgIfAvailable(c: ChannelDTO?) {
        if (c!!.epg != null && c.epg!!.programsList.isNotEmpty()) {
            showEpg(c.epg)
        }
    }

    /**
     * The overlay shows the new channel at once. Restarting the 1250 ms timer on each press leaves
     * only the timer of the last press pending, with that channel attached.
     */
    private fun startZapTimer() {
        val channel = playerViewModel.currentCategory.value.second[playerViewModel.currentChannelIndex].toChannelDTO()
        showChannelInfo(channel)
        zapTimer?.cancel()
        zapTimer = PlayerCountDownTimer(this, channel, 1250, 0).start()
    }

    /**
     * The channel is rebuilt with a fresh EPG, reset to its first program, and any pending zap
     * timer is cancelled so the same channel is not loaded a second time. Only JSONException is
     * caught here; the key handler catches other exceptions.
     */
    fun playCurrentChannel() {
        try {
            val c = playerViewModel.currentCategory.value.second[playerViewModel.currentChannelIndex].toChannelDTO()
            val resetEpg = fetchEpg(c)
            c.addEpg(resetEpg)
            c.epg!!.currentProgram = 0
            showChannelInfo(c)
            zapTimer?.cancel()
            loadChannel(true, c.toChannelData())
        } catch (e: JSONException) {
            println("Can't get channel data!")
        }
    }

    /**
     * Load the given channel
     */
    fun loadChannel(restart: Boolean, channel: ChannelData?) {
        hideOverlay()
        if (currentChannelName != channel?.name || forceRefresh) {
            statusView!!.visibility = View.GONE
            channelChanging = false
            exoView.visibility = View.VISIBLE

            overlayTimer?.let {
                it.cancel()
                infoOverlay!!.alpha = 1F
            }
            if (playerViewModel.currentCategory.value.second.isEmpty()) {
                parentFragmentManager.beginTransaction()
                    .replace(R.id.category, NoChannelsFragment())
                    .commit()
                return
            }
            // With a null argument, the channel at the current index is the one that plays.
            var chan = playerViewModel.getChannel(playerViewModel.currentChannelIndex)
            for (curChannel in playerViewModel.currentCategory.value.second) {
                if (channel != null && curChannel.id == channel.id) {
                    chan = curChannel
                }
            }
            val dto = chan.toChannelDTO()
            currentChannel = dto
            // The channel's poster becomes the player's artwork, shown while there is no video.
            requireContext().imageLoader.enqueue(
                ImageRequest.Builder(requireContext()).data(baseUrl + dto.poster)
                    .target(onError = PlayerCallbacks(this, 1), onSuccess = PlayerCallbacks(this, 1)).build()
            )
            // The id saved to preferences is the channel chosen above.
            channelId = chan.id

            // Update player config with current channel id
            val edit = pref.edit()
            edit.putString("channel", "" + channelId)
            edit.apply()

            val config = Config(requireContext(), pref)
            // The stream URL comes from ChannelStreamService, built from the current config and
            // queried with the current token in the coroutine below.
            val media = ChannelStreamService(config)

            lifecycleScope.launch(Dispatchers.IO) {
                // A stream the server cannot give (refused, unreachable) shows the reconnect dialog.
                val streamUrl = try { media.getStreamUrl(dto, token ?: authResponse.token) } catch (e: Exception) {
                    withContext(Dispatchers.Main) { showConfirmDialog() }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    // Skip the result if another channel was selected meanwhile
                    if (currentChannel !== dto) {
                        return@withContext
                    }
                    // Replaces whatever was playing; playWhenReady starts playback as soon as the
                    // player has buffered enough.
                    exoPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                    exoView.requestFocus()
                    currentChannelName = dto.name
                    forceRefresh = false
                }
            }
        }
    }

    /**
     * Show previous channel program from EPG
     */
    private fun showPrevProgram() {
        val chan = playerViewModel.getChannelDto(playerViewModel.currentChannelIndex)
        if (chan.epg!!.currentProgram <= 1) {
            programLabel = getString(R.string.now).uppercase(Locale.ROOT)
        }
        chan.epg!!.prevProgram()
        showChannelInfo(chan)
        epgLayout!!.findViewById<TextView>(1).text = programLabel
    }

    /**
     * Refresh user token
     */
    private fun refreshAuth(delayMillis: Long) {
        lifecycleScope.launch(Dispatchers.IO) {
            if (delayMillis > 0) {
                delay(delayMillis)
                if (!released && active) {
                    playerViewModel.renewToken(rtoken)
                }
            }
        }
    }

    /**
     * Looks the channel up by currentChannelName; a failed lookup or load is logged with its
     * message and nothing plays.
     */
    private fun reloadLastChannel() {
        try {
            val chan = playerViewModel.findChannelByName(currentChannelName)
            loadChannel(false, chan)
        } catch (e: Exception) {
            Log.i("PlayerFragment", e.message.toString())
        }
    }

    /**
     * The loading indicators are hidden and the player is released each time this is called. A new
     * dialog is shown only when none is showing, so repeated errors do not stack dialogs. The
     * retry action calls reconnect; the exit action has an empty body. The countdown timer gets a
     * reference to the dialog.
     */
    fun showConfirmDialog() {
        playerBinding.progressBar.visibility = View.GONE
        mainActivity.hideLoading()
        exoPlayer.release()
        val reconnectDialog = MessageDialog(
            requireContext(),
            getString(R.string.connection_error_title),
            getString(R.string.reconnect_countdown),
            getString(R.string.retry),
            getString(R.string.exit),
            { reconnect() }
        ) {
        }
        val timer = PlayerCountDownTimer(this, reconnectDialog)
        val current = confirmDialog
        if (current == null || !current.isShowing) {
            confirmDialog = reconnectDialog
            // Focus goes to the positive button, so the remote's center key triggers a retry.
            reconnectDialog.setOnShowListener {
                val button = reconnectDialog
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                button?.requestFocus()
            }
            confirmDialog?.setOnDismissListener {
                // A dismissal after the fragment has been detached is ignored, because the view
                // and timer steps below need an attached fragment.
                if (!isAdded) {
                    return@setOnDismissListener
                }
                exoView.visibility = View.VISIBLE
                if (toast != null) {
                    toast!!.cancel()
                    toast = null
                }
                PlayerDismissListener(this, reconnectDialog, timer).onDismiss(it)
            }
            // The dialog is the reconnect countdown: it counts down from ten seconds, then
            // reconnects and closes by itself.
            timer.start()
            confirmDialog?.show()
        }
    }

    /**
     * Builds a new player and reloads the last channel, even when its name has not changed.
     */
    fun reconnect() {
        // The new player has to exist before the reload, because loadChannel's coroutine hands the
        // stream URL to exoPlayer. forceRefresh makes the unchanged name pass loadChannel's check.
        initPlayer()
        forceRefresh = true
        reloadLastChannel()
    }

    /**
     * A pending toast is cancelled and the EPG views are cleared first. The logo address is
     * baseUrl + logo + "_200_200", so a base "b" and a logo "x" give "bx_200_200"; load failures
     * are printed and ignored. The EPG shows for ratings below 18 or once parental control is
     * unlocked: 16 shows it, while 18 or a missing rating hides it unless unlocked. The rating
     * comes from the view model's channel at the current index, not from c.
     */
    fun showChannelInfo(c: ChannelDTO?) {
        if (toast != null) {
            clearEpgViews()
            toast!!.cancel()
            toast = null
        }
        try {
            // load logo into the image view
            logoView!!.load(baseUrl + c!!.logo + "_200_200")
        } catch (e: Exception) {
            print(e)
        }
        val rating = playerViewModel.getChannelDto(playerViewModel.currentChannelIndex).rating
        if (rating != null && rating < 18 || playerViewModel.parentalUnlocked.value) {
            showEpgIfAvailable(c)
        } else {
            epgLayout!!.visibility = View.GONE
        }
        channelNameView?.text = c!!.name
        channelNumberView?.text = c!!.number.toString()
        subtitleView?.text = epgSummary
        logoView?.scaleType = ImageView.ScaleType.FIT_CENTER
        infoOverlay!!.visibility = View.VISIBLE

        overlayTimer?.let {
            it.cancel()
            infoOverlay!!.alpha = 1F
        }
        // Hide info overlay after 11 seconds
        overlayTimer = PlayerCountDownTimer(this, c!!, 11000, 1)
        overlayTimer?.start()
    }

    /**
     * Show an error message as a dialog
     */
    private fun showErrorDialog() {
        releasePlayer()
        exoView.visibility = View.INVISIBLE

        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setTitle("")
        dialogBuilder.setMessage(getString(R.string.playback_error))
        dialogBuilder.setPositiveButton(getString(R.string.ok)) { _, _ ->
        }
        val current = exitDialog
        if (current != null && current.isShowing) {
            return
        }
        exitDialog = dialogBuilder.create()
        exitDialog?.show()
    }

    /**
     * formatTime prints 24-hour "HH:mm" in the default locale, so 9:05 in the evening shows as
     * "21:05"; now() is the current time, used to work out the token refresh delay.
     */
    companion object {
        private fun now(): Date {
            return Calendar.getInstance().time
        }

        private fun formatTime(date: Date): String {
            val dt = SimpleDateFormat("HH:mm")
            return dt.format(date)
        }
    }
}
