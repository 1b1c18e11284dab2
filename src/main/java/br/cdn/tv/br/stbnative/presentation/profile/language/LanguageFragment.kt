/*
 * Lets the user pick Portuguese, Spanish or English from three focusable rows, each with a check
 * mark. On entry the marks are set from the "SELECTED_LANGUAGE" preference. A click on an
 * unchecked row asks LanguageViewModel to switch and moves the mark at once, before the result is
 * known. observeState then reacts to the view model's onState flow. Loading shows a progress
 * indicator for a short time. Success sets the "languageChanged" flag and applies the stored
 * locale through LocaleHelper. Fail puts the marks back to match the preference. setListeners and
 * observeState run in onViewCreated, after onCreateView has set binding.
 */
package br.cdn.tv.br.stbnative.presentation.profile.language

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import br.cdn.tv.br.stbnative.presentation.profile.Hilt_ProfileFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity

import dagger.hilt.android.AndroidEntryPoint

import databinding.LanguageBinding

import javax.inject.Inject

import kotlinx.coroutines.launch

@AndroidEntryPoint
class LanguageFragment : Hilt_ProfileFragment() {

    @Inject
    lateinit var pref: SharedPreferences

    private lateinit var binding: LanguageBinding
    private val viewModel: LanguageViewModel by viewModels()

    companion object {
        // Preference key holding the language code; only "pt", "es" and "en" turn on a check mark.
        const val SELECTED_LANGUAGE = "SELECTED_LANGUAGE"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = LanguageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListeners()
        observeState()

        // Focus starts on the Portuguese row whatever language is stored.
        binding.layoutPortuguese.requestFocus()

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requireActivity().finish()
                }
            })

    }

    /**
     * Collects in the fragment's lifecycleScope, so it keeps going until the fragment itself is
     * destroyed.
     */
    private fun observeState() {
        lifecycleScope.launch {
            viewModel.onState.collect {
                when (it) {
                    // The host must be a ProfileActivity, or the cast throws.
                    ViewState.Fail -> {
                        (activity as ProfileActivity).showSnackBar(
                            getString(R.string.snack_language_changed_fail)
                        )
                        // The check mark goes back to the language that is still stored.
                        val language = pref.getString(SELECTED_LANGUAGE, "")
                        // If "es" is stored, only Spanish is checked. An empty or unknown value
                        // hides all three marks.
                        binding.checkPortuguese.visibility = if (language == "pt") View.VISIBLE else View.GONE
                        binding.checkSpanish.visibility = if (language == "es") View.VISIBLE else View.GONE
                        binding.checkEnglish.visibility = if (language == "en") View.VISIBLE else View.GONE
                    }

                    ViewState.Loading -> {
                        binding.progress.visibility = View.VISIBLE

                        val mainLooper = Looper.getMainLooper()
                        // Posting to the main looper runs the hide on the UI thread.
                        val handler = Handler(mainLooper)

                        // Hide the progress indicator after a short delay
                        handler.postDelayed({
                            // Runs 1250 ms after Loading, whether or not Success or Fail has
                            // arrived by then.
                            binding.progress.visibility = View.GONE
                        }, 1250L)
                    }

                    ViewState.Success -> {

                        // apply() writes in the background. The flag is set before the locale
                        // change.
                        pref.edit()
                            .putBoolean("languageChanged", true)
                            .apply()

                        val activity = (activity as ProfileActivity)
                        activity.showSnackBar(getString(R.string.snack_language_changed_success))
                        // Falls back to "pt" when the key is missing, so a locale is always passed
                        // on.
                        val selectedLanguage = pref.getString(SELECTED_LANGUAGE, "pt")
                        LocaleHelper.applyLocale(
                            activity,
                            selectedLanguage!!
                        )
                    }
                }
            }
        }
    }


    private fun setListeners() {
        // The empty default leaves the marks as the layout defines them when nothing is stored.
        // Unknown codes change nothing.
        val language = pref.getString(SELECTED_LANGUAGE, "")
        if (!language.isNullOrEmpty()) {
            Log.d("SELECTED_LANGUAGE", "onViewCreated: $language")
            when (language) {
                "pt" -> binding.checkPortuguese.visibility = View.VISIBLE
                "es" -> binding.checkSpanish.visibility = View.VISIBLE
                "en" -> binding.checkEnglish.visibility = View.VISIBLE
            }
        }
        // Each row gets two listeners: a focus listener that swaps its background and a click
        // listener that picks its language.
        binding.layoutPortuguese.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> highlightPortuguese(binding, view, hasFocus) }
        binding.layoutPortuguese.setOnClickListener { selectPortuguese(binding, this, it) }

        binding.layoutSpanish.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> highlightSpanish(binding, view, hasFocus) }
        binding.layoutSpanish.setOnClickListener { selectSpanish(binding, this, it) }

        binding.layoutEnglish.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> highlightEnglish(binding, view, hasFocus) }
        binding.layoutEnglish.setOnClickListener { selectEnglish(binding, this, it) }
    }

    private fun selectSpanish(
        binding: LanguageBinding,
        languageFragment: LanguageFragment,
        view: View,
    ) {
        // Clicking the row that is already checked does nothing, so selectLanguage is not called
        // again for the current choice.
        if (binding.checkSpanish.visibility != View.VISIBLE) {
            // The code, pref and context go to the view model. Its outcome comes back through
            // onState.
            languageFragment.viewModel.selectLanguage("es", languageFragment.pref, languageFragment.requireContext())
            // Shows the new mark before the outcome. The Fail branch restores it from the
            // preference.
            binding.checkSpanish.visibility = View.VISIBLE
            binding.checkPortuguese.visibility = View.GONE
            binding.checkEnglish.visibility = View.GONE
        }
    }

    private fun selectPortuguese(
        binding: LanguageBinding,
        languageFragment: LanguageFragment,
        view: View,
    ) {
        if (binding.checkPortuguese.visibility != View.VISIBLE) {
            // Same steps as selectSpanish, with the code "pt".
            languageFragment.viewModel.selectLanguage("pt", languageFragment.pref, languageFragment.requireContext())
            binding.checkPortuguese.visibility = View.VISIBLE
            binding.checkSpanish.visibility = View.GONE
            binding.checkEnglish.visibility = View.GONE
        }
    }

    private fun selectEnglish(
        binding: LanguageBinding,
        languageFragment: LanguageFragment,
        view: View,
    ) {
        if (binding.checkEnglish.visibility != View.VISIBLE) {
            // Same steps as selectSpanish, with the code "en".
            languageFragment.viewModel.selectLanguage("en", languageFragment.pref, languageFragment.requireContext())
            binding.checkEnglish.visibility = View.VISIBLE
            binding.checkPortuguese.visibility = View.GONE
            binding.checkSpanish.visibility = View.GONE
        }
    }


    private fun highlightPortuguese(binding: LanguageBinding, view: View, hasFocus: Boolean) {
        // A focused row gets the drawable background. An unfocused row goes back to the plain
        // color resource.
        binding.layoutPortuguese.setBackgroundResource(if (hasFocus) R.drawable.bg_item_code_tv_focused else R.color.new_input_primary)
    }

    private fun highlightSpanish(binding: LanguageBinding, view: View, hasFocus: Boolean) {
        binding.layoutSpanish.setBackgroundResource(if (hasFocus) R.drawable.bg_item_code_tv_focused else R.color.new_input_primary)
    }

    private fun highlightEnglish(binding: LanguageBinding, view: View, hasFocus: Boolean) {
        binding.layoutEnglish.setBackgroundResource(if (hasFocus) R.drawable.bg_item_code_tv_focused else R.color.new_input_primary)
    }
}
