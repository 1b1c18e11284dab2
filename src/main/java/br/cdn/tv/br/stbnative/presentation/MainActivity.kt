/*
 * Hosts the main TV screen: a navigation drawer with a category grid and a per-category channel
 * list, a container for the player or token-renewal fragment, and key handling that rebroadcasts
 * every key-up. onCreate wires views, focus and click listeners and reads the intent extras, while
 * onResume calls init each time; init either renews auth from a stored refresh token, starts an
 * XML update (checking permissions on the first two passes), or opens the login screen. Channel
 * lists pass through a private MutableStateFlow that showChannelList must create before the
 * category buttons, back button or onChannelClick can emit into it, and indexOfChannel and
 * scrollToChannel read its current value. Focus moves are done through posted runnables and
 * delayed handlers rather than direct calls. Several public members are plain aliases of others,
 * such as getPrefs, isMenuOpen, hideLoading and openChannelMenu.
 */
package br.cdn.tv.br.stbnative.presentation

import adapter.CategoryClickListener
import adapter.ChannelAdapter
import adapter.ChannelClickListener
import adapter.ChannelSelectionListener
import adapter.CategoryAdapter
import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.di.manager.BaseUrlManager
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.presentation.profile.language.LocaleHelper
import br.cdn.tv.br.stbnative.utils.Config
import br.cdn.tv.br.stbnative.utils.Event
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import br.cdn.tv.br.stbnative.utils.getImage
import com.google.android.material.navigation.NavigationView
import dagger.hilt.android.AndroidEntryPoint
import databinding.MainBinding
import org.greenrobot.eventbus.EventBus
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.player2.PlayerFragment
import app.player2.RenewTokenFragment
import app.ui.BaseUrlObserver
import app.ui.BindingFocusRunnable
import app.ui.DelayedStartTask
import app.ui.IndexSetter
import app.ui.MainClickListener
import app.ui.MainFocusListener
import app.ui.TintFocusListener

/**
 * Hilt injects baseUrlManager and sharedPreferences during super.onCreate, so getAppPreferences
 * and loadLogoImages can be used from onCreate's body onward.
 */
@AndroidEntryPoint
@UnstableApi
class MainActivity : Hilt_MainActivity(),
    CategoryClickListener,
    ChannelSelectionListener {

    @Inject
    lateinit var baseUrlManager: BaseUrlManager

    lateinit var binding: MainBinding
    var playerFragment: PlayerFragment? = null

    lateinit var drawerLayout: DrawerLayout
    private lateinit var actionBarDrawerToggle: ActionBarDrawerToggle
    private lateinit var navigationView: NavigationView

    private var loadJob: Job? = null

    // Riferimenti agli adapter
    lateinit var categoryAdapter: CategoryAdapter
    /**
     * Replaced by a new instance on every onChannelClick; as a lateinit it is unset until the
     * first category is opened.
     */
    private lateinit var channelAdapter: ChannelAdapter

    // Configurazione dell'app
    var config: Config? = null

    // Flow-proprietà e stati
    var searchResultsFlow: MutableStateFlow<List<*>>? = null
    /**
     * Null until showChannelList first runs, so every channelsFlow?.tryEmit before that is
     * skipped; each showChannelList call swaps in a new flow holding the given list.
     */
    private var channelsFlow: MutableStateFlow<List<ChannelData>>? = null
    var selectedChannelIndex = 0
    /**
     * Both view models are created lazily by viewModels() on first access and are kept across
     * configuration changes.
     */
    val channelViewModel: ChannelViewModel by viewModels()
    private val mainViewModel: MainViewModel by viewModels()

    /**
     * Starts empty; while it holds a non-empty query, scrollToChannel ignores its index argument
     * and goes to the channel whose name equals the query.
     */
    private val searchQueryFlow = MutableStateFlow("")
    /**
     * Reset to 0 on every onResume and on a back-button press; onChannelClick sets it to the
     * opened category's position.
     */
    var categoryPosition = 0
    var playerOpened: Boolean = false
    var isReloadNeeded: Boolean = false
    var isChannelFocused: Boolean = false
    /**
     * Set by startLoadJob's coroutine and cleared by release; requestRefresh treats it the same
     * way as isReloadNeeded and playerOpened.
     */
    var isRefreshing: Boolean = false

    private var hasPendingLoad: Boolean = false
    /**
     * init runs on every onResume, so this count lets only the first two resumes of this instance
     * check and request permissions.
     */
    private var permissionRequestCount = 0

    var scrollOffset = 0
    var selectedIndex = 0
    var currentTitle: String = ""

    /**
     * getAppPreferences and getPrefs both return this injected instance, and every preference read
     * and write in this class goes through it.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    // Carica il logo in entrambe le ImageView
    fun loadLogoImages() {
        // Both views load the same URL built from the injected base URL; if a load fails, that
        // view shows the bundled default_logo instead.
        val logoPath = "${baseUrlManager.baseUrl}/logo/main-logo.png"

        getImage(logoPath, this)
            .load(logoPath)
            .error(R.drawable.default_logo)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(Int.MIN_VALUE, Int.MIN_VALUE)
            .into(binding.logoImage)

        getImage(logoPath, this)
            .load(logoPath)
            .error(R.drawable.default_logo)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(Int.MIN_VALUE, Int.MIN_VALUE)
            .into(binding.secondLogoImage)
    }

    /**
     * Scrolls to the top and posts a focus request for row 0, then scrollToChannel posts a second
     * request for the target row; that one runs later and wins when the row is laid out. Example:
     * with channels A, B, C and name "C", the list scrolls to 0, then to 2, and row 2 ends
     * focused. A name not found gives index 0, and a set search query overrides the name.
     */
    fun selectChannel(nameChannel: String) {
        binding.channelList.scrollToPosition(0)
        selectedChannelIndex = 0
        binding.channelList.post {
            binding.channelList.findViewHolderForAdapterPosition(selectedChannelIndex)?.itemView?.requestFocus()
        }

        scrollToChannel(indexOfChannel(nameChannel))
    }

    /**
     * After this, the category buttons, the back button and onChannelClick can emit lists into
     * channelsFlow.
     */
    fun showChannelList(title: String, list: List<ChannelData>) {
        channelsFlow = MutableStateFlow(list)
        setHeaderText(title)
    }

    fun setSearchQuery(name: String) {
        // tryEmit on a MutableStateFlow always succeeds and replaces the value; emitting a string
        // equal to the current one does not notify collectors again.
        searchQueryFlow.tryEmit(name)
    }

    fun updateVodVisibility() {
        val preferences = getAppPreferences()
        // A missing key reads as false, so the VOD button stays hidden until the preference is
        // stored as true.
        val isVodVisible = preferences.getBoolean("vodVisibility", false)
        binding.vodButton.visibility = if (isVodVisible) View.VISIBLE else View.GONE
    }
  
    fun setHeaderText(title: String) {
        binding.titleText.text = title
    }

  /**
   * Picks one of three paths on each resume: a non-blank stored "rtoken" renews auth on the main
   * thread; otherwise a true SHOULD_UPDATE_XML may request permissions and then starts the XML
   * update; otherwise the login screen opens. The update is started whether or not the permissions
   * end up granted, because requestPermissions returns without waiting for the user's answer.
   */
  fun init() {
        // The no-channel screen stays until its close button is used; a renewal would replace it.
        if (intent.getBooleanExtra("openNoChannel", false)) return
        // A missing key gives the empty default, and a blank value counts as having no token.
        val refreshtoken = getAppPreferences()
            .getString("rtoken", "")

        if (!refreshtoken.isNullOrBlank()) {
            lifecycleScope.launch(Dispatchers.Main) {
                channelViewModel.renewAuth(this@MainActivity, refreshtoken)
            }
        } else {
            val context = applicationContext
            val config = Config(
                context,
                getAppPreferences()
            )

            // Kotlin's toBoolean yields true only for the text "true" in any letter case; null or
            // any other text reads as false.
            val shouldUpdateXml = config
                .get(PropertiesEnum.SHOULD_UPDATE_XML)
                .toBoolean()

            if (shouldUpdateXml) {
                if (permissionRequestCount < 2) {
                    permissionRequestCount++

                    val permissions = listOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES,
                        Manifest.permission.INSTALL_PACKAGES
                    )

                    val missing = mutableListOf<String>()
                    // Check each permission
                    for (permission in permissions) {
                        // Only permissions not yet granted are collected; if all are granted, no
                        // request is made.
                        if (ContextCompat.checkSelfPermission(
                                this,
                                permission
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            missing.add(permission)
                        }
                    }
                    // The missing permissions go in one request with code 101, as a second request
                    // while one is pending is refused.
                    if (missing.isNotEmpty()) ActivityCompat.requestPermissions(this, missing.toTypedArray(), 101)
                }

                // Launched in lifecycleScope, so it is cancelled when the activity is destroyed;
                // it is not awaited, so init returns before the update finishes.
                lifecycleScope.launch(Dispatchers.IO) {
                    channelViewModel.updateXml(this@MainActivity)
                }
            } else {
                openLoginScreen()
            }
        }
    }
  
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = applicationContext
        config = Config(context, getAppPreferences())

        // A null config or value reads as false here, so no overlay prompt is shown in that case.
        val shouldAutoStart =
            config?.get(PropertiesEnum.SHOULD_AUTO_START).toBoolean()

        // Richiedi permesso per sovrapposizione
        if (shouldAutoStart && !Settings.canDrawOverlays(applicationContext)) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            val uri = Uri.fromParts("package", packageName, null)
            val version = Build.VERSION.RELEASE
            // The pattern keeps the leading major.minor pair and drops the rest: "8.1.0" becomes
            // "8.1"; a release with no dot, such as "11", does not match and stays "11", which
            // parses as 11.0.
            val pattern = Pattern.compile("(\\d+[.]\\d+)(.*)")
            val matcher = pattern.matcher(version)
            val numberVersion: String = matcher.replaceAll("$1")
            val parsedVersion = numberVersion.toDouble()

            // Tra la versione 8 e la 10 (escluse) non viene aperta alcuna schermata
            if (!(parsedVersion > 8.0 && parsedVersion < 10.0)) {
                intent.data = uri
                if (intent.resolveActivity(packageManager) != null) {
                    // Request code 101 is also used by the permission request in init; this result
                    // arrives in onActivityResult and that one in onRequestPermissionsResult.
                    startActivityForResult(intent, 101)
                } else {
                    Log.e("OverlayPermission", "Nenhuma atividade encontrada para lidar com a intent.")
                }
            }
        }

        setContentView(R.layout.fragment_main)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        // Nascondi la action bar se presente
        actionBar?.hide()

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        binding = MainBinding.inflate(layoutInflater)

        // The tree inflated from MainBinding replaces the layout set above, so all later view
        // lookups and binding references resolve in this tree.
        setContentView(binding.root)

        WindowCompat.setDecorFitsSystemWindows(window, true)

        drawerLayout = findViewById(R.id.drawer_layout)
        actionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        // syncState aligns the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()
        navigationView = binding.navigationView
        navigationView.menu.clear()
        navigationView.menu.setGroupVisible(R.id.profile_group, false)
        navigationView.itemIconTintList = null
        navigationView.setItemVerticalPadding(20)

        // Focus on viewTop, and on viewBottom below, recolours the whole drawer layout background;
        // losing focus restores primary_space.
        binding.viewTop.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                binding.drawerLayout.setBackgroundColor(
                    if (hasFocus)
                        ContextCompat.getColor(this, R.color.focus_primary)
                    else
                        ContextCompat.getColor(this, R.color.primary_space)
                )
            }

        binding.viewBottom.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                binding.drawerLayout.setBackgroundColor(
                    if (hasFocus)
                        ContextCompat.getColor(this, R.color.focus_primary)
                    else
                        ContextCompat.getColor(this, R.color.primary_space)
                )
            }

        // Rimuovi gli animator di stato
        binding.firstCategoryButton.stateListAnimator = null
        binding.vodButton.stateListAnimator = null
        binding.backButton.stateListAnimator = null

        // The first and second category buttons show the profile's primary and secondary lists and
        // re-read VOD visibility; the VOD button shows the channels of
        // mainViewModel.getCategory(1) and sets the VOD header.
        binding.firstCategoryButton.setOnClickListener {
            channelsFlow?.tryEmit(channelViewModel.profileChannels.value)
            updateVodVisibility()
        }
        binding.vodButton.setOnClickListener {

            channelsFlow?.tryEmit(mainViewModel.getCategory(1).channels)
            setHeaderText(getString(R.string.vod))
        }
        binding.secondCategoryButton.setOnClickListener {
            channelsFlow?.tryEmit(channelViewModel.profileSecondaryChannels.value)
            updateVodVisibility()
        }

        // These focus listeners ignore hasFocus, so the same emit runs both when a button gains
        // focus and when it loses it.
        binding.firstCategoryButton.onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                channelsFlow?.tryEmit(channelViewModel.profileChannels.value)
                updateVodVisibility()
            }
        binding.vodButton.onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->

                channelsFlow?.tryEmit(mainViewModel.getCategory(1).channels)
                setHeaderText(getString(R.string.vod))
            }
        binding.secondCategoryButton.onFocusChangeListener =
            View.OnFocusChangeListener { _, _ ->
                channelsFlow?.tryEmit(channelViewModel.profileSecondaryChannels.value)
                updateVodVisibility()
            }

        binding.backButton.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                binding.backButton.isSelected = hasFocus
            }

        val backButtonBackground: Drawable? =
            ContextCompat.getDrawable(this, R.drawable.poligon_red)
        // The drawable is tinted focus_primary while the back button has focus and primary_space
        // otherwise, then set again as its background.
        binding.backButton.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                backButtonBackground?.setTint(
                    ContextCompat.getColor(
                        this,
                        if (hasFocus) R.color.focus_primary else R.color.primary_space
                    )
                )
                binding.backButton.background = backButtonBackground
            }

        // Each MainFocusListener and MainClickListener gets this activity and a fixed index per
        // view: 0 to 5 for the focus listeners, 0 to 3 for the click listeners.
        binding.categoriesGrid.onFocusChangeListener = MainFocusListener(this, 0)
        binding.logoImage.onFocusChangeListener = MainFocusListener(this, 1)
        binding.channelList.onFocusChangeListener = MainFocusListener(this, 2)
        binding.firstNavButton.onFocusChangeListener = MainFocusListener(this, 3)
        binding.secondNavButton.onFocusChangeListener = MainFocusListener(this, 4)
        binding.thirdNavButton.onFocusChangeListener = MainFocusListener(this, 5)
        // The title icon is mutated before it is passed on, so tinting it does not affect other
        // users of the same drawable resource.
        binding.titleText.onFocusChangeListener =
            TintFocusListener(this, ContextCompat.getDrawable(this, R.drawable.title_icon)?.mutate(), binding)
        binding.firstNavButton.setOnClickListener(MainClickListener(this, 0))
        binding.secondNavButton.setOnClickListener(MainClickListener(this, 1))
        binding.thirdNavButton.setOnClickListener(MainClickListener(this, 2))
        binding.titleText.setOnClickListener(MainClickListener(this, 3))

        // These launches run on lifecycleScope's main dispatcher and end with the activity; the
        // observer and delayed task each receive this activity.
        lifecycleScope.launch {
            loadLogoImages()
        }
        lifecycleScope.launch { BaseUrlObserver(this@MainActivity).run() }
        lifecycleScope.launch { DelayedStartTask(this@MainActivity).run() }

        // Giving focus to the first category button triggers its focus listener, which emits the
        // profile channels if channelsFlow already exists.
        binding.firstCategoryButton.requestFocus()

        Log.d("IN-PROFILE", getAppPreferences().getBoolean("inProfile", false).toString())
        // The flag is logged and then cleared with apply, which writes to disk asynchronously,
        // while reads through the same SharedPreferences see false at once.
        getAppPreferences()
            .edit()
            .putBoolean("inProfile", false)
            .apply()


        // "pt" is the default when the key is missing, and the elvis covers a null stored value.
        val language = getAppPreferences().getString("SELECTED_LANGUAGE", "pt")
        LocaleHelper.applyLocale(applicationContext,language?: "pt")

        // Apri il player se richiesto dall'intent
        val openPlayer = intent.getBooleanExtra("openPlayer", false)
        // The profile lists are copied into the active lists before the PlayerFragment is created;
        // the instance is kept in playerFragment so that onKeyUp can read its digitMode.
        if (openPlayer) {
            // Reload channel data from the selected profile
            channelViewModel.channels.value = channelViewModel.profileChannels.value
            channelViewModel.secondaryChannels.value = channelViewModel.profileSecondaryChannels.value
            playerFragment = PlayerFragment()
            showFragment(playerFragment!!)
        }

        val openNoChannel = intent.getBooleanExtra("openNoChannel", false)
        if (openNoChannel) {
            showFragment(RenewTokenFragment())
        }
    }

    override fun onResume() {
        supportActionBar!!.hide()
        super.onResume()
        // init runs after super.onResume on every resume, including the first one right after
        // onCreate, so its renew, update or login choice is made again each time the activity
        // returns to the foreground.
        init()
        categoryPosition = 0
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Every key-up, whatever the key, is broadcast locally as "CHANNEL_PLAYER" with KEY_CODE
        // and then posted as an Event on the default EventBus, before the superclass handles it.
        val keyIntent = Intent("CHANNEL_PLAYER")
        keyIntent.putExtra("KEY_CODE", keyCode)
        LocalBroadcastManager.getInstance(this).sendBroadcast(keyIntent)

        // Because && binds tighter than ||, ENTER always reaches the inner check, while
        // DPAD_CENTER reaches it only while isChannelFocused is true.
        if (isChannelFocused && keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // playerFragment is the live-TV fragment shown last; while it takes a typed number,
            // ENTER tunes that number and the drawer stays closed.
            if (playerFragment?.digitMode != true) {
                // Passing true sends toggleDrawer into its always-open branch, which opens the
                // drawer and focuses the back button after 500 ms.
                toggleDrawer(true)
            }
        }
        EventBus.getDefault().post(Event(keyCode))
        return super.onKeyUp(keyCode, event)
    }
  
     fun getAppPreferences(): SharedPreferences {
        return sharedPreferences
    }

    fun getPrefs(): SharedPreferences = getAppPreferences()

    fun getChannelsViewModel(): ChannelViewModel = channelViewModel

    fun isMenuVisible(): Boolean = isChildMenuVisible()

    // Metodo per controllare se il menu delle categorie è visibile
    fun isChildMenuVisible(): Boolean {
        // Reports false while the back button has focus, even when childMenu is shown.
        return !binding.backButton.isFocused && binding.childMenu.isVisible
    }

    fun isDrawerOpen(): Boolean = binding.drawerLayout.isDrawerOpen(GravityCompat.START)

    fun isMenuOpen(): Boolean = isDrawerOpen()

    // While the drawer is open the list the user is browsing is not replaced.
    val channelListLocked: Boolean
        get() = isDrawerOpen()

    fun openChannelMenu(zapping: Boolean) = toggleDrawer(zapping)

    /**
     * listener is handed on as the channel click listener, so PlayerFragment must be a
     * ChannelClickListener for this to compile.
     */
    fun showCategory(category: Categories, position: Int, channels: List<ChannelData>, listener: PlayerFragment) =
        onChannelClick(category, position, channels, listener)

    /**
     * listener is ignored; only title and channels are used.
     */
    fun setChannelList(channels: List<ChannelData>, title: String, listener: PlayerFragment) =
        showChannelList(title, channels)

    fun setSelectedCategory(position: Int) {
        categoryPosition = position
    }

    fun scrollCategoryTo(position: Int) {
        binding.categoriesGrid.scrollToPosition(position)
    }

    // Shows the main menu (navigation and categories) in place of a category's channel list.
    fun updateMenuLayout() {
        binding.mainMenu.visibility = View.VISIBLE
        binding.childMenu.visibility = View.GONE
    }

    // Swaps the channel lists for the panel host; MainClickListener's default action swaps back.
    fun prepareContainer() {
        binding.channelListContainer.visibility = View.GONE
        binding.emptyView.visibility = View.GONE
        binding.playerContainer.visibility = View.VISIBLE
    }

    fun hideLoading() = release()

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun openLoginScreen() {
        val intent = Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    /**
     * Opens a category by building a new ChannelAdapter for listChild on each call, swapping the
     * main menu for the child menu, titling it with the category name, emitting listChild into
     * channelsFlow and storing position in categoryPosition. Focus goes first to the back button
     * and then, through focusChannelList, to the list's first row.
     */
    override fun onChannelClick(model: Categories, position: Int, listChild: List<ChannelData>, onClickListener: ChannelClickListener) {
        // Recupera l'URL base dalla configurazione oppure usa il default
        val baseUrl = config?.get(PropertiesEnum.BASE_URL) ?: ""
        channelAdapter = ChannelAdapter(listChild, this, baseUrl, IndexSetter(this, 0))
        binding.mainMenu.visibility = View.GONE
        binding.childMenu.visibility = View.VISIBLE
        val channelView = binding.channelList
        channelView.visibility = View.VISIBLE
        binding.titleText.text = model.name
        binding.categoriesGrid.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE)
        channelView.adapter = channelAdapter
        channelView.setHasFixedSize(true)
        channelView.adapter!!.notifyDataSetChanged()
        channelAdapter.onClickListener = onClickListener
        // The click handler is installed again on each category open; it returns to the main menu,
        // restores the profile list, resets categoryPosition and posts a BindingFocusRunnable to
        // the grid, so focus moves after the visibility change.
        binding.backButton.setOnClickListener {
            // Chiudi menù quando premo freccia indietro
            binding.backButton.onFocusChangeListener = null
            binding.childMenu.visibility = View.GONE
            binding.mainMenu.visibility = View.VISIBLE
            channelsFlow?.tryEmit(channelViewModel.profileChannels.value)
            updateVodVisibility()
            categoryPosition = 0
            binding.categoriesGrid.post(BindingFocusRunnable(binding, this, 1))
        }
        binding.backButton.requestFocus()
        channelsFlow?.tryEmit(listChild)
        categoryPosition = position
        focusChannelList()
    }

    /**
     * Example: with query "B" over channels A, B, C, scrollToChannel(0) scrolls to 1 and focuses
     * row 1. The focus request is posted so it runs after the scroll; if the row has no view
     * holder by then, nothing is focused.
     */
    fun scrollToChannel(index: Int) {
        var myIndex = index
        if (searchQueryFlow.value.isNotEmpty()) {
            myIndex = indexOfChannel(
                searchQueryFlow.value
            )
        }
        binding.channelList.scrollToPosition(myIndex)
        binding.channelList.post(Runnable {
            val viewHolder: RecyclerView.ViewHolder? = binding.channelList.findViewHolderForAdapterPosition(myIndex)
            viewHolder?.itemView?.requestFocus()
        })
    }

    /**
     * Returns the first exact, case-sensitive name match; no match, an empty list or a null
     * channelsFlow all give 0, the same result as a match on the first row.
     */
    fun indexOfChannel(name: String): Int {
        channelsFlow?.value?.forEachIndexed { index, channel ->
            if (name == channel.name) {
                return index
            }
        }
        return 0
    }

    /**
     * Clearing isRefreshing first means a later requestRefresh depends only on isReloadNeeded and
     * playerOpened.
     */
    fun release() {
        isRefreshing = false
        cancelLoad()
    }

    fun startLoadJob() {
        // The job runs in its own CoroutineScope on the main dispatcher, so it is stopped by
        // cancelLoad or release rather than by the activity's lifecycle. Because isRefreshing is
        // set first, the requestRefresh call here always sets refreshNeeded.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            isRefreshing = true
            requestRefresh()
        }
    }

    fun cancelLoad() {
        loadJob?.cancel()
    }

    /**
     * Only ever sets refreshNeeded to true, when any of the three flags holds; it never clears it.
     */
    fun requestRefresh() {
        if (isReloadNeeded || playerOpened || isRefreshing) {
            mainViewModel.refreshNeeded.value = true
        }
    }

    /**
     * A null or false keepScreenOn with the child menu hidden toggles the drawer, and opening it
     * also focuses the category grid. Any other case always opens the drawer, fills an empty
     * header from the stored categoryName and focuses the back button after 500 ms.
     */
    fun toggleDrawer(keepScreenOn: Boolean?) {
        val isOpen = drawerLayout.isDrawerOpen(GravityCompat.START)
        val isCategoryMenuVisible = binding.childMenu.visibility == View.VISIBLE
        if (keepScreenOn != true && !isCategoryMenuVisible) {
            if (isOpen) {
                drawerLayout.closeDrawer(GravityCompat.START)
            } else {
                drawerLayout.openDrawer(GravityCompat.START)
                binding.categoriesGrid.post { binding.categoriesGrid.requestFocus() }
                // The category list's alpha is restored 800 ms after opening, after the posted focus
                // request has run.
                Handler().postDelayed({ binding.categoriesGrid.alpha = 1f }, 800)
            }
        } else {
            // If the header is empty and no categoryName is stored, the empty default is set and
            // the header stays blank.
            binding.titleText.text.also { header ->
                if (header.isNullOrEmpty()) {
                    val prefs = getAppPreferences()
                    binding.titleText.text = prefs.getString("categoryName", "")
                }
            }
            drawerLayout.openDrawer(GravityCompat.START)
            Handler().postDelayed(Runnable { binding.backButton.requestFocus() }, 500)
        }
    }

    fun openChannelDrawer() {
        drawerLayout.openDrawer(GravityCompat.START)
        // scrollToChannel(0) still goes to the search match while a query is set.
        scrollToChannel(0)
    }

    fun showFragment(fragment: Fragment) {
        // commit schedules the replacement asynchronously, so the fragment appears after the
        // calling method returns.
        supportFragmentManager.beginTransaction()
            .replace(binding.container.id, fragment)
            .commit()
    }

    /**
     * The list view itself takes focus at once, then row 0 takes it in a posted runnable after the
     * scroll to the top; if row 0 is not bound by then, the list keeps focus.
     */
    fun focusChannelList() {
        binding.channelList.requestFocus()
        binding.channelList.scrollToPosition(0)
        binding.channelList.post(Runnable {
            val viewHolder: RecyclerView.ViewHolder? = binding.channelList.findViewHolderForAdapterPosition(0)
            viewHolder?.itemView?.requestFocus()
        })
    }
}
