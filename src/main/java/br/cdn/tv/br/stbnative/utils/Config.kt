package br.cdn.tv.br.stbnative.utils

import android.content.Context
import android.content.SharedPreferences
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum
import java.io.File
import java.util.Properties

/** Reads configuration.properties: the copy in filesDir when there is one, else the bundled asset. */
class Config(private val context: Context, private val prefs: SharedPreferences) {
    /**
     * Reads the file on every call, with no cache; a missing key gives "".
     */
    operator fun get(key: PropertiesEnum): String {
        val file = File(context.filesDir, "configuration.properties")
        val properties = Properties()
        (if (file.exists()) file.inputStream() else context.assets.open("configuration.properties")).use { properties.load(it) }
        return properties.getProperty(key.key, "")
    }
}
