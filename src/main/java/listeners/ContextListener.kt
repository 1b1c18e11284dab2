package listeners

import android.content.Context
import androidx.activity.contextaware.OnContextAvailableListener
import app.ui.AppComponent
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Injects the @Inject fields of a Hilt_ activity (target) once its context is available.
 */
class ContextListener(private val target: Any, private val kind: Int) : OnContextAvailableListener {
    /**
     * target must be a GeneratedComponentManager whose component is an AppComponent; otherwise
     * this throws ClassCastException when the context arrives.
     */
    override fun onContextAvailable(context: Context) {
        ((target as GeneratedComponentManager<*>).generatedComponent() as AppComponent).inject(target)
    }
}
