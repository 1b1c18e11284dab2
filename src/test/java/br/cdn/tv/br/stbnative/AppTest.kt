package br.cdn.tv.br.stbnative

import android.app.Activity
import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.presentation.MainActivity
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
    lateinit var backend: BackendStub
    val host = Host()
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun startBackend() {
        backend = BackendStub.start(Paths.get(System.getProperty("javax.net.ssl.trustStore")), 0)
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
        val answer = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
        prefs.edit().putString("rtoken", answer.getString("rtoken")).putString("userName", answer.getString("name")).putString("baseUrl", backend.url()).commit()
    }

    /** Launches the app from its launcher activity and runs it for [ms]. */
    fun launch(ms: Long = 4000): Activity = host.launch(ms)

    fun texts(activity: Activity = host.top()): List<String> = Host.texts(activity)
}

/** Runs the app until [done] holds, for at most [ms] of app time: the stand-in's answers take real time. */
fun AppTest.runUntil(ms: Long = 30000, done: () -> Boolean): Activity {
    var t = 0L
    while (!done() && t < ms) { host.run(100); t += 100 }
    return host.top()
}

fun fragments(activity: Activity) = (activity as? MainActivity)?.supportFragmentManager?.fragments.orEmpty()
