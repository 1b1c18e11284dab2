/*
 * Plays one VOD over HLS with ExoPlayer and draws its own controls in place of PlayerView's.
 * onCreate reads the stored token and the base URL, wires the player and time-bar listeners, and
 * starts two collectors in lifecycleScope. It then asks VodViewModel to load the metadata. The
 * listeners and collectors receive the activity itself, so its public fields and methods are the
 * state shared with them. showControls posts hideControls to keep the controls' visibility, and
 * progressUpdate re-posts itself to move the time bar. scheduleRenewal refreshes the token and
 * runs again on every onSourceLoaded and onSourceRenewed.
 */
package br.cdn.tv.br.stbnative.presentation.player

import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import androidx.media3.ui.TimeBar

import app.login.AuthService
import app.player.PlaybackCollector
import app.player.PlaybackEventListener
import app.player.PlayerListenerAdapter
import app.player.RenewedSourceLoader
import app.player.ScrubListener
import app.player.StateCollector

import br.cdn.tv.br.stbnative.App
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.PrefUtil
import br.cdn.tv.br.stbnative.utils.Status
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum

import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.gson.Gson

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import lifecycle.ViewModelFactories

/**
 * VOD player: plays the HLS stream of the "vodName" extra from the "currentTime" extra (seconds),
 * with controls, audio and subtitle lists, an error frame and the next-episode countdown.
 */
class PlaybackActivity : AppCompatActivity() {
    /**
     * Set by the app component's inject call at the top of onCreate, before anything reads it.
     */
    @Inject
    lateinit var pref: SharedPreferences

    private val vodViewModel: VodViewModel by viewModels()
    /**
     * The player is built with this selector, so parameters set through trackSelector() govern its
     * track choice.
     */
    private val selector by lazy { DefaultTrackSelector(this) }
    private val exoPlayer by lazy { ExoPlayer.Builder(this).setTrackSelector(selector).build() }
    private var renewal: Job? = null

    val playerView: PlayerView by lazy { findViewById(R.id.playerView) }
    val dataSourceFactory: DataSource.Factory by lazy { DefaultDataSource.Factory(this) }
    /**
     * Cancelled by onVodFinished and onDestroy; null while no countdown exists.
     */
    var countDownTimer: CountDownTimer? = null
    var countdownShown = false
    var currentVodId = ""
    var currentVodName: String? = null
    var token: String? = null
    var baseUrl: String? = null
    val tvCountdown: TextView by lazy { findViewById(R.id.tvCountdown) }
    val circularProgressIndicator: CircularProgressIndicator by lazy { findViewById(R.id.circularProgressIndicator) }
    var savedPosition = 0L
    var tokenLifetime = 0L
    var startPositionApplied = false
    /**
     * The extra is parsed as a decimal and truncated, e.g. "125.7" gives 125; a missing or
     * non-numeric extra gives 0.
     */
    val startPositionSeconds by lazy { intent.getStringExtra("currentTime")?.toDoubleOrNull()?.toLong() ?: 0L }
    /**
     * While true, dispatchKeyEvent passes every key to the default handling without showing the
     * controls.
     */
    var hasError = false
    val errorFrame: View by lazy { findViewById(R.id.errorFrame) }
    val errorMessage: TextView by lazy { findViewById(R.id.errorMessage) }
    val btnRetry: View by lazy { findViewById(R.id.btnRetry) }
    /**
     * Main-thread handler; onDestroy drops all of its queued callbacks and messages.
     */
    val handler = Handler(Looper.getMainLooper())
    var tracksLoaded = false
    val duration: TextView by lazy { findViewById(R.id.duration) }
    val subtitlesList: ViewGroup by lazy { findViewById(R.id.subtitlesList) }
    /**
     * Searched by selectAudioTrack to map an audio option back to its rendition's language.
     */
    var audioPlaylist: List<HlsMultivariantPlaylist.Rendition> = emptyList()
    var closeCaptionList: List<HlsMultivariantPlaylist.Rendition> = emptyList()
    /**
     * The highlighted audio option; the previous one is unselected whenever another is chosen.
     */
    var selectedAudioView: TextView? = null
    /**
     * While true, progressUpdate leaves the time bar's position alone and hideControls keeps the
     * controls up.
     */
    var isScrubbing = false
    val title: TextView by lazy { findViewById(R.id.title) }

    // Hides the controls five seconds after they were last shown, unless a scrub is under way.
    private val hideControls = Runnable {
        // showControls re-posts this runnable, so during a scrub the check repeats every five
        // seconds.
        if (isScrubbing) {
            showControls()
        } else {
            controlsLayout().visibility = View.GONE
            tracksLayout().visibility = View.GONE
        }
    }

    // Moves the time bar along with playback, once a second while playing.
    private val progressUpdate = object : Runnable {
        override fun run() {
            if (!isScrubbing) timeBar().setPosition(player().currentPosition)
            timeBar().setBufferedPosition(player().bufferedPosition)
            // The loop only re-posts while playing, so it stops by itself on pause or end;
            // onPlaybackStarted starts it again.
            if (player().isPlaying) playerView.postDelayed(this, 1000L)
        }
    }

    /**
     * viewModels() uses this factory, which is needed because VodViewModel takes a repository that
     * the default factory cannot supply.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ViewModelFactories.create(this, super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as App).componentHolder.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
        // Null when no user data is stored; load and scheduleRenewal then use an empty token.
        token = PrefUtil.getObjectFromSharedPreferences(pref, "userData", AuthRenewResponseDTO::class.java)?.token
        baseUrl = Config(this, pref)[PropertiesEnum.BASE_URL]
        currentVodId = intent.getStringExtra("vodName").orEmpty()
        viewModel().vodTitle = intent.getStringExtra("title")

        // PlayerView's own controller is off, and controlsLayout and tracksLayout are shown and
        // hidden here instead.
        playerView.useController = false
        playerView.player = player()
        player().addListener(PlaybackEventListener(this))
        player().addListener(PlayerListenerAdapter(this))
        timeBar().addListener(ScrubListener(this))
        btnRetry.setOnClickListener {
            errorFrame.visibility = View.GONE
            loadingIndicator().visibility = View.VISIBLE
            // Re-preparing retries loading the current media after an error.
            player().prepare()
            showControls()
        }
        // Both collectors run in lifecycleScope, so they are cancelled when the activity is
        // destroyed.
        lifecycleScope.launch { StateCollector(this@PlaybackActivity)(this) }
        lifecycleScope.launch { PlaybackCollector(this@PlaybackActivity)(this) }
        viewModel().load(currentVodId, token)
    }

    override fun onStop() {
        super.onStop()
        // Only pauses; the player is kept so that playback can resume when the activity returns.
        player().pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        countDownTimer?.cancel()
        // Released last, after the timers that could still reach it are stopped.
        player().release()
    }

    // A key first brings back hidden controls; while they are shown, keys work and keep them up.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is never intercepted, so it always reaches the default handling, which closes the
        // screen.
        if (event.keyCode == KeyEvent.KEYCODE_BACK || hasError) return super.dispatchKeyEvent(event)
        val hidden = controlsLayout().visibility != View.VISIBLE
        showControls()
        if (hidden) playPauseButton().requestFocus()
        // When the controls were hidden, the key is consumed and only reveals them (e.g. the first
        // D-pad press); otherwise it is handled normally.
        return hidden || super.dispatchKeyEvent(event)
    }

    fun player(): ExoPlayer = exoPlayer

    fun viewModel(): VodViewModel = vodViewModel

    fun trackSelector(): DefaultTrackSelector = selector

    fun countdownOverlay(): View = findViewById(R.id.countdownOverlay)

    fun playPauseButton(): ImageView = findViewById(R.id.playPauseButton)

    fun loadingIndicator(): View = findViewById(R.id.loadingIndicator)

    fun timeBar(): TimeBar = findViewById(R.id.timeBar)

    fun audioList(): ViewGroup = findViewById(R.id.audioList)

    fun controlsLayout(): View = findViewById(R.id.controlsLayout)

    fun tracksLayout(): View = findViewById(R.id.tracksLayout)

    fun showControls() {
        controlsLayout().visibility = View.VISIBLE
        tracksLayout().visibility = View.VISIBLE
        // Removing before posting leaves a single pending hide, so every call restarts the five
        // seconds.
        playerView.removeCallbacks(hideControls)
        playerView.postDelayed(hideControls, 5000L)
    }

    fun initControls() {
        // Each left or right step on the time bar moves 10 s.
        timeBar().setKeyTimeIncrement(10000L)
        playPauseButton().setOnClickListener { if (player().isPlaying) player().pause() else player().play() }
    }

    fun onPlaybackStarted() {
        // Removing first keeps a single update loop even if playback starts twice.
        playerView.removeCallbacks(progressUpdate)
        playerView.post(progressUpdate)
    }

    // A new source gets its own track lists and a renewal of the token it carries.
    fun onSourceLoaded() {
        tracksLoaded = false
        scheduleRenewal()
    }

    fun onSourceRenewed() {
        player().playWhenReady = true
        scheduleRenewal()
    }

    fun onVodFinished() {
        countDownTimer?.cancel()
        player().pause()
    }

    fun finishPlayback() {
        finish()
    }

    fun addTrackOption(name: String, container: ViewGroup, groupId: String?, isLast: Boolean) {
        container.addView(TextView(this).apply {
            text = name
            // The group id is the key selectAudioTrack matches against the renditions.
            tag = groupId
            isFocusable = true
            setTextColor(getColor(R.color.playback_text))
            setBackgroundResource(R.drawable.playback_option)
            setPadding(16, 8, 16, 8)
            // Down on the last option stays in its list.
            if (isLast) {
                id = View.generateViewId()
                nextFocusDownId = id
            }
            // Only audio options react to clicks; options in other containers get no listener
            // here.
            if (container === audioList()) setOnClickListener { selectAudioTrack(this) }
        })
    }

    /**
     * Null when nothing is selected or the selected option is no longer a child of audioList, e.g.
     * after the list was rebuilt.
     */
    fun selectedAudioTrack(): Any? = selectedAudioView?.takeIf { it.parent === audioList() }?.tag

    fun selectAudioTrack(view: TextView) {
        selectedAudioView?.isSelected = false
        selectedAudioView = view
        view.isSelected = true
        // The option shows the rendition's name repaired from Latin-1, as PlaybackEventListener adds it.
        val rendition = audioPlaylist.firstOrNull {
            it.groupId == view.tag && it.name.toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8) == view.text.toString()
        }
        // With no matching rendition, the preferred language is set to null, which removes the
        // preference.
        trackSelector().setParameters(trackSelector().buildUponParameters().setPreferredAudioLanguage(rendition?.format?.language))
    }

    // Refreshes the access token shortly before it expires and swaps in a source that carries it.
    private fun scheduleRenewal() {
        // Cancelling first keeps only one renewal pending.
        renewal?.cancel()
        // Without stored expiry data, no renewal is scheduled.
        val expire = PrefUtil.getObjectFromSharedPreferences(pref, "userData", AuthRenewResponseDTO::class.java)?.expire ?: return
        renewal = lifecycleScope.launch {
            // The wait is 90% of the remaining lifetime, e.g. 600,000 ms left gives 540,000 ms; an
            // expiry already past gives a non-positive delay, which returns at once.
            delay((expire - System.currentTimeMillis()) * 9 / 10)
            val resource = AuthService(this@PlaybackActivity, pref).refreshToken(token.orEmpty())
            val renewed = resource.data
            // A failed refresh ends the job and keeps the old token and source.
            if (resource.status != Status.SUCCESS || renewed == null) return@launch
            // The new user data is stored first, so a later scheduleRenewal reads the new expiry.
            pref.edit().putString("userData", Gson().toJson(renewed)).apply()
            token = renewed.token
            // The playlist URL embeds currentVodName and the fresh token.
            val url = "$baseUrl/media/v/$currentVodName/a/playlist.m3u8?vod=$currentVodName&t=$token"
            RenewedSourceLoader(url, this@PlaybackActivity, resource)(this)
        }
    }
}
