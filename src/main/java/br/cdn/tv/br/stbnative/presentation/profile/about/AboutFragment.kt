/*
 * Shows a read-only About screen with the app's version, the device's total RAM and the Android
 * release with its API level. onCreateView inflates the binding and fills all three texts at once,
 * so every value is read once per view creation and never refreshed. A back press finishes the
 * whole host activity instead of leaving just this fragment.
 */
package br.cdn.tv.br.stbnative.presentation.profile.about

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import br.cdn.tv.br.stbnative.presentation.profile.Hilt_ProfileFragment

import br.cdn.tv.br.stbnative.R

import dagger.hilt.android.AndroidEntryPoint

import databinding.AboutBinding

import javax.inject.Inject

@AndroidEntryPoint
class AboutFragment : Hilt_ProfileFragment() {
    private lateinit var binding: AboutBinding

    @Inject
    lateinit var pref: SharedPreferences

    @SuppressLint("SetTextI18n")
    private fun setUpListeners() {
        val label = getString(R.string.about)
        
        binding.labelText.setText("$label:")
        // verifyAndroidVersion ends in a space, so the text reads "STB <versionName> RAM: 2 GB".
        binding.ramText.setText("${verifyAndroidVersion()}RAM: ${getTotalRam()}")
        binding.androidText.setText(androidName())
    }

    private fun verifyAndroidVersion(): String {
        return try {
            val packageInfo =
                requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            "STB ${packageInfo.versionName} "
        } catch (e: Exception) {
            // The exception goes to the caller unchanged, so a failed package lookup makes
            // onCreateView throw.
            throw e
        }
    }

    private fun androidName(): String {
        return "${Build.VERSION.RELEASE} (API LEVEL: ${Build.VERSION.SDK_INT})"
    }

    /**
     * Rounds memoryInfo.totalMem to whole gigabytes. For example, 2147483648 bytes gives 2.0 and
     * shows "2 GB". 536870912 bytes gives 0.5, which Math.round turns into 1, so it shows "1 GB".
     * 419430400 bytes gives about 0.39, which rounds to 0 and falls back to "400 MB".
     */
    private fun getTotalRam(): String {
        val activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val totalRamInBytes = memoryInfo.totalMem

        val totalRamInGigabytes = totalRamInBytes.toDouble() / (1024 * 1024 * 1024)
        // Long division drops any part of a megabyte.
        val totalRamInMegabytes = totalRamInBytes / (1024 * 1024)

        // Show megabytes only when the amount rounds down to zero gigabytes
        return if (Math.round(totalRamInGigabytes) < 1) {
            "$totalRamInMegabytes MB"
        } else {
            "${Math.round(totalRamInGigabytes)} GB"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AboutBinding.inflate(inflater, container, false)
        setUpListeners()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The callback is tied to viewLifecycleOwner, so it is removed when this view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            })
    }
}
