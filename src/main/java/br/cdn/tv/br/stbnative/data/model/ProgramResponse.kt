package br.cdn.tv.br.stbnative.data.model

/** One guide entry; start and end are epoch seconds. */
data class ProgramResponse(val start: Long, val end: Long, val title: String)
