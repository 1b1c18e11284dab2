package managers

import android.app.Activity
import br.cdn.tv.br.stbnative.App

/**
 * Gives an activity the application's component.
 */
class ActivityComponentManager(private val activity: Activity) {
    /**
     * Every activity gets the same application-wide component; this throws if the application is
     * not App.
     */
    fun generatedComponent(): Any = (activity.application as App).componentHolder.appComponent
}
