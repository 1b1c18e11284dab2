/*
 * Wraps a single key code as an object, with no behavior.
 */
package br.cdn.tv.br.stbnative.utils

class Event(val keyCode: Int)
