package text

/**
 * Text conversions for values read from the server.
 */
object StringConverter {
    /**
     * Gives the value as text ("null" when absent); kind 6 is the guide path of a channel,
     * for example "epg/guide/12".
     */
    @JvmStatic
    fun convert(kind: Int, value: String?): String = value.toString()
}
