package app.channel

/**
 * Strings of length zero or one are returned unchanged; longer ones go through the two-letter
 * helper with ';' and "L".
 */
object DescriptorFormatter : (String) -> String {
    override fun invoke(value: String): String {
        return if (value.length > 1) androidx.compose.foundation.layout.m_2.o(';', "L", value) else value
    }
}
