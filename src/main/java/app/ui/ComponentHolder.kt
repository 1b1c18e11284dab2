package app.ui

/**
 * Holds the application's component.
 */
class ComponentHolder(val appComponent: AppComponent)
