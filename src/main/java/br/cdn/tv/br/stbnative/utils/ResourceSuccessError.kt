/*
 * Pairs a Status with optional data and message. success leaves the message null, and error sets
 * Status.ERROR with it.
 */
package br.cdn.tv.br.stbnative.utils

data class ResourceSuccessError<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?) = ResourceSuccessError(Status.SUCCESS, data, null)
        fun <T> error(msg: String, data: T? = null) = ResourceSuccessError(Status.ERROR, data, msg)
    }
}
