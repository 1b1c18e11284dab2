package br.cdn.tv.br.stbnative.presentation.profile.language

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {

    // Switches the resources of [context] (and the default locale) to [language], e.g. "pt", "es", "en"
    fun applyLocale(context: Context, language: String) {
        // Language only, no country: "pt" rather than a regional variant.
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        // Changes these resources in place; text already shown keeps its language until reloaded.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    // Texts the activity loads from now on, and those of the application, use [language]
    fun applyActivityLocale(activity: Activity, language: String) {
        applyLocale(activity, language)
        applyLocale(activity.applicationContext, language)
    }
}
