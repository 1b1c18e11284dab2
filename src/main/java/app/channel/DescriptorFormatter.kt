package app.channel

/**
 * Strings of length zero or one are returned unchanged; longer ones become the type descriptor
 * "L<value>;".
 */
object DescriptorFormatter : (String) -> String {
    override fun invoke(value: String): String {
        return if (value.length > 1) "L$value;" else value
    }
}
