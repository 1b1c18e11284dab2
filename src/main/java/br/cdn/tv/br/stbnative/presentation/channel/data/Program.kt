/*
 * One guide programme: its start, its end and its title.
 */
package br.cdn.tv.br.stbnative.presentation.channel.data

import java.util.Date

data class Program(val start: Date, val end: Date, val title: String)
