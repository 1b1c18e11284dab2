/*
 * Guide programmes with a cursor on the current one; the cursor stops at 0 when going back.
 */
package br.cdn.tv.br.stbnative.presentation.channel.data

class Epg(val programsList: List<Program>, var currentProgram: Int = 0) {
    fun nextProgram() {
        currentProgram++
    }

    fun prevProgram() {
        if (currentProgram > 0) currentProgram--
    }
}
