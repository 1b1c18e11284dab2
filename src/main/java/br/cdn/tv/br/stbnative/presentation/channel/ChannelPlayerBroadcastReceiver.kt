package br.cdn.tv.br.stbnative.presentation.channel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the "CHANNEL_PLAYER" key broadcasts of MainActivity. Their KEY_CODE already reaches
 * the player: MainActivity posts the same key as an Event on the event bus right after the
 * broadcast, so posting it again here would make the player handle every key twice.
 */
class ChannelPlayerBroadcastReceiver : BroadcastReceiver() {
    /**
     * Does nothing; the key already reaches the player through the event bus.
     */
    override fun onReceive(context: Context, intent: Intent) {
    }
}
