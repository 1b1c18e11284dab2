package br.cdn.tv.br.stbnative.presentation.util

/**
 * Base of the provider-search states; the states themselves live in package `state`.
 */
abstract class ViewState
