package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtil {
    /**
     * The activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
