package br.cdn.tv.br.stbnative.utils

import android.content.SharedPreferences
import com.google.gson.Gson

object PrefUtil {
    /** The value stored under [key] as JSON, read back as [cls]; null when nothing is stored. */
    @JvmStatic
    fun <T> getObjectFromSharedPreferences(prefs: SharedPreferences, key: String, cls: Class<T>): T? =
        prefs.getString(key, null)?.let { Gson().fromJson(it, cls) }
}
