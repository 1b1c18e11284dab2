/*
 * Loading, Success with data, or Error with a message; Loading and Error fit any result type.
 */
package br.cdn.tv.br.stbnative.utils

sealed class ResultState<out T> {
    object Loading : ResultState<Nothing>()
    data class Success<T>(val data: T) : ResultState<T>()
    data class Error(val message: String) : ResultState<Nothing>()
}
