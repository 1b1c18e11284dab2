/*
 * Result of a load: Success holds data; Error holds a message and optional data; Loading holds
 * neither.
 */
package br.cdn.tv.br.stbnative.utils

sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    data class Error<T>(val errorMessage: String, val errorData: T? = null) : Resource<T>(errorData, errorMessage)
    class Loading<T> : Resource<T>()
}
