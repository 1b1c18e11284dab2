package app.adapters

import widgets.ViewUtils
import subtitles.CueConsumer
import events.EventHandler
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.core.os.CancellationSignal
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityManagerCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentKt
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.SpecialEffectsController
import androidx.lifecycle.viewmodel.compose.SavedStateHandleSaverKt
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingSeiMessageQueue
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.media3.extractor.ts.SeiReader
import br.cdn.tv.br.stbnative.data.di.FragmentEntryPoint
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.utils.extractDomain
import com.bumptech.glide.EntryPoints
import android.os.Bundle
import android.view.View
import android.widget.EditText
import java.io.File
import java.io.FileOutputStream
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

/**
 * Shared callback object: [target] is the captured receiver and [kind] picks the
 * behaviour for callbacks that are used in more than one place.
 */
class ForwardingListener(val target: Any, val kind: Int) : AccessibilityManagerCompat.TouchExplorationStateChangeListener, Interpolator, InputConnectionCompat.OnCommitContentListener, FragmentResultListener, CancellationSignal.OnCancelListener, EventHandler, ReadOnlyProperty<Any?, Any?>, ListenerSet.Event<Any>, DefaultTrackSelector.TrackInfo.Factory<DefaultTrackSelector.ImageTrackInfo>, TrackSelectionUtil.AdaptiveTrackSelectionFactory, BinarySearchSeeker.SeekTimestampConverter, Consumer<Any?>, ReorderingSeiMessageQueue.SeiConsumer, EventListener.Factory, ActivityResultCallback<Any?> {
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        // Every callback casts target to the type it expects; building this object with a kind or
        // target that does not match the callback used fails with ClassCastException.
        val holder = target as ViewHolder
        val autoCompleteTextView = holder.autoCompleteTextView
        // Importance changes only when an autocomplete view exists and is not editable; editable
        // fields keep their current setting.
        if (autoCompleteTextView != null && !ViewUtils.isEditable(autoCompleteTextView)) {
            // 2 = not important for accessibility, 1 = important
            val importance = if (enabled) 2 else 1
            ViewCompat.setImportantForAccessibility(holder.view, importance)
        }
    }

    override fun getInterpolation(fraction: Float): Float {
        return Transition.d(target as String, fraction)
    }

    override fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        return InputConnectionCompat.a(
            target as View,
            inputContentInfo,
            flags,
            opts
        )
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        FragmentKt.a(target as Function2<*, *, *>, requestKey, result)
    }

    override fun onCancel() {
        SpecialEffectsController.Operation.a(target as SpecialEffectsController.Operation)
    }

    /**
     * kind 7 reports a preload for the MediaSource target; every other kind treats target as a
     * PreloadException.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            7 -> BasePreloadManager.a(target as MediaSource, listener as BasePreloadManager.Listener)
            else -> BasePreloadManager.e(target as PreloadException, listener as BasePreloadManager.Listener)
        }
    }

    /**
     * kind 12 hands the cues to the SubtitleExtractor target; every other kind passes them
     * straight to a CueConsumer.
     */
    override fun accept(`object`: Any?) {
        when (kind) {
            12 -> SubtitleExtractor.a(target as SubtitleExtractor, `object` as CuesWithTiming)
            else -> (target as CueConsumer).onCues(`object` as CuesWithTiming)
        }
    }

    override fun consume(pts: Long, userDataPayload: ParsableByteArray) {
        SeiReader.a(target as SeiReader, pts, userDataPayload)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        return SavedStateHandleSaverKt.b(
            target,
            thisRef,
            property
        )
    }

    override fun timeUsToTargetTime(timeUs: Long): Long {
        // Converts a time in microseconds into a FLAC sample number, the target unit used by the
        // binary search seeker.
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    override fun createAdaptiveTrackSelection(definition: ExoTrackSelection.Definition): ExoTrackSelection {
        return RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, definition)
    }

    override fun create(
        rendererIndex: Int,
        trackGroup: TrackGroup,
        tracks: IntArray
    ): List<DefaultTrackSelector.ImageTrackInfo> {
        return DefaultTrackSelector.a(
            target as DefaultTrackSelector.Parameters,
            rendererIndex,
            trackGroup,
            tracks
        )
    }

    override fun create(call: Call): EventListener {
        return Util.a(target as EventListener, call)
    }

    override fun onActivityResult(`object`: Any?) {
        val result = `object` as ActivityResult
        val activity = target as LoginActivity
        // 607 carries the chosen provider in the "provider" extra
        if (result.resultCode == 607) {
            val data = result.data
            if (data != null) {
                val provider = data.getStringExtra("provider")
                if (provider != null) {
                    val domain = extractDomain(provider)
                    // Both preference keys go through one editor and one apply(), so they are
                    // written together and asynchronously.
                    val editor = activity.pref.edit()
                    editor.putString("baseUrl", "https://$domain")
                    editor.putString("providerEdge", provider).apply()
                    activity.baseUrlManager.updateBaseUrl("https://$domain")
                    val baseUrl = domain ?: "https://app.example"

                    // Copy the bundled configuration once, then point its base URL at the provider
                    val file = File(activity.filesDir, "configuration.properties")
                    if (!file.exists()) {
                        activity.assets.open("configuration.properties").use { input ->
                            FileOutputStream(file).use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                    // Rechecked after the copy so a failed or skipped copy reports an error
                    // instead of throwing from readLines.
                    if (file.exists()) {
                        val lines = file.readLines().toMutableList()
                        var replaced = false
                        // Only the first line starting with "application.base_url=" is replaced;
                        // later duplicates stay unchanged, and a missing key leaves the file
                        // content as it was apart from line endings.
                        for (index in lines.indices) {
                            if (lines[index].startsWith("application.base_url=")) {
                                lines[index] = "application.base_url=$baseUrl"
                                replaced = true
                                break
                            }
                        }
                        if (!replaced) {
                            println("Aviso: application.base_url= n\u00e3o encontrado no arquivo.")
                        }
                        // Lines are rejoined with "\n" and no trailing newline, so a file that
                        // ended with one loses it, and any "\r\n" endings become "\n".
                        file.writeText(lines.joinToString("\n"))
                    } else {
                        println("Erro: O arquivo n\u00e3o foi copiado corretamente.")
                    }

                    (activity.binding.editText as EditText).requestFocus()
                    (activity.binding.domainText as AppCompatTextView).text = domain
                    (EntryPoints.get(activity, FragmentEntryPoint::class.java) as FragmentEntryPoint).inject(activity)
                }
            }
        }
    }
}
