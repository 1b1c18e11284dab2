/*
 * Each constant holds the key Config.get looks up in configuration.properties; a missing key reads
 * as "".
 */
package br.cdn.tv.br.stbnative.utils.config

enum class PropertiesEnum(val key: String) {
    BASE_URL("application.base_url"),
    LASTCHAN("application.lastchan"),
    SHOULD_UPDATE_XML("application.should_update_xml"),
    SHOULD_AUTO_START("application.should_auto_start"),
    NO_LOGOUT("application.no_logout")
}
