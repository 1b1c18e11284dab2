package br.cdn.tv.br.stbnative

import android.app.Application
import app.ui.AppComponent
import app.ui.ComponentHolder
import dagger.hilt.android.HiltAndroidApp

/**
 * Application class; it holds the app component that the Hilt_ bases and view-model factories use.
 */
@HiltAndroidApp
class App : Application() {
    /**
     * Created on first access and kept for the application's life, so every screen shares one
     * component.
     */
    val componentHolder by lazy { ComponentHolder(AppComponent(this)) }
}
