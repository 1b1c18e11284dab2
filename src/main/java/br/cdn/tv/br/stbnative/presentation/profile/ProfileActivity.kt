/*
 * Hosts the profile screens in profileContainer. onCreate first applies the saved language,
 * default "pt", and then inflates the layout. Each button replaces the shown fragment with a new
 * instance. Screens can call showSnackBar for short messages.
 */
package br.cdn.tv.br.stbnative.presentation.profile

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.presentation.profile.about.AboutFragment
import br.cdn.tv.br.stbnative.presentation.profile.language.LanguageFragment
import br.cdn.tv.br.stbnative.presentation.profile.language.LocaleHelper
import com.google.android.material.snackbar.Snackbar

/**
 * Hosts the profile, about and language screens, one at a time, picked with the buttons on the left.
 */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale is set before super.onCreate and setContentView, so this layout's texts load
        // in the saved language.
        val language = PreferenceManager.getDefaultSharedPreferences(this).getString(LanguageFragment.SELECTED_LANGUAGE, "pt")
        LocaleHelper.applyLocale(this, language ?: "pt")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)

        findViewById<View>(R.id.profileButton).setOnClickListener { showFragment(ProfileFragment()) }
        findViewById<View>(R.id.aboutButton).setOnClickListener { showFragment(AboutFragment()) }
        findViewById<View>(R.id.languageButton).setOnClickListener { showFragment(LanguageFragment()) }
        // On recreation, the fragment manager restores the shown fragment, and adding one here
        // would replace it.
        if (savedInstanceState == null) {
            showFragment(ProfileFragment())
        }
        findViewById<View>(R.id.profileButton).requestFocus()
    }

    private fun showFragment(fragment: Fragment) {
        // replace discards the current fragment, so its state is not kept when switching screens.
        supportFragmentManager.beginTransaction().replace(R.id.profileContainer, fragment).commit()
    }

    fun showSnackBar(message: String) {
        // Anchored to profileRoot, so it shows whichever screen is in the container.
        Snackbar.make(findViewById(R.id.profileRoot), message, Snackbar.LENGTH_SHORT).show()
    }
}
