package br.cdn.tv.br.stbnative

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.View
import android.view.Window
import androidx.test.platform.app.InstrumentationRegistry
import br.cdn.tv.br.stbnative.presentation.MainActivity
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import androidx.preference.PreferenceManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import stubs.BackendStub
import stubs.Host
import stubs.StartApp
import java.nio.file.Paths

/** Base of the app's tests: the backend stand-in runs, the app's configuration points at it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
abstract class AppTest {
    /**
     * Set in startBackend before each test.
     */
    lateinit var backend: BackendStub
    val host = Host()
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val frame by lazy { Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888) }

    /** The TV box has no touch screen: its windows are never in touch mode. */
    @Before
    fun remoteControl() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    @Before
    fun startBackend() {
        // Port 0 lets the system pick a free port. The javax.net.ssl.trustStore property must be
        // set for the test JVM.
        backend = BackendStub.start(Paths.get(System.getProperty("javax.net.ssl.trustStore")), 0)
        // Must run before any launch so that the app reads this URL.
        StartApp.pointConfigurationAt(backend.url())
    }

    @After
    fun stopBackend() = backend.stop()

    /** Destroys the test's activities: a live one would stay on static buses (EventBus) into the next test. */
    @After
    fun closeApp() = host.closeAll()

    /** Stores the session that a login of [email] leaves: the stand-in's refresh token and base URL. */
    fun signIn(email: String = "ana@example.com", password: String = "senha123") {
        val body = JSONObject().put("email", email).put("password", password).toString()
        val request = Request.Builder().url(backend.url() + "/auth/login")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // Blocking call on the test thread. The login must answer with rtoken and name, or
        // getString throws.
        val answer = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        // commit writes synchronously, so the session is stored before the app is launched.
        prefs.edit().putString("rtoken", answer.getString("rtoken")).putString("userName", answer.getString("name")).putString("baseUrl", backend.url()).commit()
    }

    /** Types [email] and [password] into the login screen and sends them. */
    fun logIn(login: LoginActivity, email: String, password: String) {
        login.binding.editText.setText(email)
        login.binding.passwordText.setText(password)
        login.binding.loginButton.performClick()
    }

    /** Launches the app from its launcher activity and runs it for [ms]. */
    fun launch(ms: Long = 4000): Activity = host.launch(ms)

    fun texts(activity: Activity = host.top()): List<String> = Host.texts(activity)

    /** Runs the app for [ms], drawing the window between steps so that the drawer's slide advances. */
    fun runDrawing(ms: Long) {
        // Each round runs pending work and then draws one frame. There are ms / 50 rounds, so 1500
        // ms gives 30.
        for (t in 0 until ms step 50) { host.run(0); host.top().window.decorView.draw(Canvas(frame)) }
    }

    /** A remote-control key on the window in front: its views get it first, and an arrow they leave moves the focus, as the system does. */
    fun remote(code: Int) {
        // Only a dialog that is still showing takes the key; otherwise the top activity gets it.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val target: Window.Callback = dialog ?: host.top()
        // Focus moves only when no view consumed the DOWN event.
        if (!target.dispatchKeyEvent(KeyEvent(ACTION_DOWN, code))) {
            val direction = mapOf(KEYCODE_DPAD_UP to View.FOCUS_UP, KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
                KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT)[code]
            // Focus is searched in the same window that received the key.
            val focused = (dialog?.window ?: host.top().window).decorView.findFocus()
            // Keys that are not arrows move no focus.
            if (direction != null) focused?.focusSearch(direction)?.requestFocus(direction)
        }
        // UP goes to the same target whether or not DOWN was handled.
        target.dispatchKeyEvent(KeyEvent(ACTION_UP, code))
    }

    /** On live TV: MENU opens the drawer on the categories, UP goes on to the navigation button [id], OK chooses it. */
    fun openFromDrawer(id: Int) {
        remote(KEYCODE_MENU)
        runDrawing(1500)
        // At most six UP presses; pressing stops as soon as the button has focus.
        repeat(6) { if (host.top().window.decorView.findFocus()?.id != id) { remote(KEYCODE_DPAD_UP); runDrawing(200) } }
        remote(KEYCODE_DPAD_CENTER)
    }
}

/** Runs the app until [done] holds, for at most [ms] of app time: the stand-in's answers take real time. */
fun AppTest.runUntil(ms: Long = 30000, done: () -> Boolean): Activity {
    var t = 0L
    // done is checked before each 100 ms step, so a condition that already holds returns at once.
    while (!done() && t < ms) { host.run(100); t += 100 }
    return host.top()
}

/**
 * Empty for any activity other than MainActivity.
 */
fun fragments(activity: Activity) = (activity as? MainActivity)?.supportFragmentManager?.fragments.orEmpty()
