package app.ui

import android.content.SharedPreferences
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

/**
 * Base of the VOD catalogue fragment; gives it the app's preferences.
 */
open class BaseFragment : Fragment() {
    /**
     * Read on each call; requireContext throws if the fragment is not attached.
     */
    fun getPref(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
}
