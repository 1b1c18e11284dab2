/*
 * The outcomes a ResourceSuccessError reports: success, error and loading.
 */
package br.cdn.tv.br.stbnative.utils

enum class Status { SUCCESS, ERROR, LOADING }
