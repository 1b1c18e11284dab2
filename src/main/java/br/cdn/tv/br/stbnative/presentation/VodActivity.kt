package br.cdn.tv.br.stbnative.presentation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.animation.doOnEnd
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.login.AuthService
import app.ui.NavBarWidthAnimator
import app.ui.ViewShowListener
import app.ui.VodActivityRunnable
import app.ui.VodAuthRenewTask
import app.ui.VodDetailFragment
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.utils.PrefUtil
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import search.SearchFragment

/**
 * VOD screen: a side menu (home, search, live TV) that opens with Back and closes when the focus
 * leaves it, next to the catalogue or the search page.
 */
@AndroidEntryPoint
class VodActivity : Hilt_VodActivity() {

    @Inject
    lateinit var pref: SharedPreferences

    lateinit var navBar: View
    lateinit var loading: View
    lateinit var fragmentContainer: View
    lateinit var btnHome: View
    lateinit var btnSearch: View
    lateinit var btnTv: View
    /**
     * True while the menu closes; expandMenu does nothing while it is set.
     */
    var isBusy = false
    var failureCount = 0
    var backoffSeconds = 5
    private var menuOpen = false
    /**
     * A shared box, so the count VodAuthRenewTask changes is seen by every later renewal.
     */
    private val authFailures = Ref.IntRef()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vod)
        navBar = findViewById(R.id.navBar)
        loading = findViewById(R.id.loading)
        fragmentContainer = findViewById(R.id.fragmentContainer)
        btnHome = findViewById(R.id.btnHome)
        btnSearch = findViewById(R.id.btnSearch)
        btnTv = findViewById(R.id.btnTv)

        btnHome.setOnClickListener { renewAuth() }
        btnSearch.setOnClickListener { showFragment(SearchFragment()) }
        btnTv.setOnClickListener { finish() }

        // Focus leaving the open menu fades its buttons out, then narrows it back.
        window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            if (menuOpen && newFocus != null && newFocus.parent != navBar) {
                // Cleared first, so focus changes during the closing animation do not start it
                // again.
                menuOpen = false
                isBusy = true
                runOnUiThread(VodActivityRunnable(this, 3))
                // Posted on navBar, so it runs on the UI thread 650 ms after the fade starts.
                navBar.postDelayed(VodActivityRunnable(this, 1), 650L)
            }
        }
        onBackPressedDispatcher.addCallback(this) {
            // Back with the menu open leaves the screen; with it closed it goes to
            // VodActivityRunnable 4.
            if (menuOpen) finish() else runOnUiThread(VodActivityRunnable(this@VodActivity, 4))
        }
        // The first page opens only once this renewal has run.
        renewAuth()
    }

    // Renews the session, then opens the catalogue; the failure count is shared by every retry.
    private fun renewAuth() {
        lifecycleScope.launch {
            VodAuthRenewTask(AuthService(this@VodActivity, pref), PrefUtil.getObjectFromSharedPreferences(pref, "userData", AuthRenewResponseDTO::class.java)?.token, this@VodActivity, authFailures, pref.edit()).run()
            // Runs after the renewal task's run returns, whatever it did with the session.
            VodActivityRunnable(this@VodActivity, 0).run()
        }
    }

    fun openHome() {
        showFragment(VodDetailFragment())
    }

    fun showFragment(fragment: Fragment) {
        // The renewal coroutine can finish after the state is saved, where commit would throw;
        // here the change may be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commitAllowingStateLoss()
    }

    // Widens the menu and shows its buttons one after another, with the focus on home once the
    // menu is wide (a view without width cannot take the focus).
    fun expandMenu() {
        if (isBusy || menuOpen) return
        menuOpen = true
        // 200 dp in pixels: at density 1.5 that is 300 px. Starting from the current width keeps a
        // half-closed menu from jumping.
        ValueAnimator.ofInt(navBar.width, (200 * resources.displayMetrics.density).toInt()).apply {
            addUpdateListener(NavBarWidthAnimator(this@VodActivity, 0))
            doOnEnd { btnHome.requestFocus() }
            start()
        }
        animateView(btnHome, true, 0L)
        // Each button starts 20 ms after the one above it.
        animateView(btnSearch, true, 20L)
        animateView(btnTv, true, 40L)
    }

    fun restoreLayout() {
        // Narrows from whatever width the menu has now.
        ValueAnimator.ofInt(navBar.width, 0).apply {
            addUpdateListener(NavBarWidthAnimator(this@VodActivity, 1))
            start()
        }
    }

    companion object {
        // Fades a menu button in (visible from the start) or out (invisible at the end).
        fun animateView(view: View, show: Boolean, delayMs: Long) {
            val animator = ObjectAnimator.ofFloat(view, View.ALPHA, if (show) 0f else 1f, if (show) 1f else 0f)
            animator.startDelay = delayMs
            if (show) {
                animator.addListener(ViewShowListener(view as TextView))
            } else {
                // INVISIBLE, not GONE: the button keeps its place and can no longer take the
                // focus.
                animator.doOnEnd { view.visibility = View.INVISIBLE }
            }
            animator.start()
        }
    }
}
