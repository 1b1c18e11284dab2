/*
 * One CountDownTimer type with three modes fixed by its constructor. Mode 0 is a channel zap: the
 * info overlay fades over the last second, then the channel's EPG is fetched and the channel
 * loaded. Mode 1 fades and then hides the overlay. Mode 2 is a 10 s reconnect countdown that
 * rewrites the confirm dialog's message each second and reconnects if that dialog is still showing
 * at the end.
 */
package app.player2

import android.app.AlertDialog
import android.os.CountDownTimer
import android.view.View
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.mapper.toChannelData
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelDTO
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException

class PlayerCountDownTimer : CountDownTimer {
    private val mode: Int
    private val fragment: PlayerFragment

    // ChannelDTO in modes 0 and 1, AlertDialog in mode 2
    private val target: Any

    constructor(fragment: PlayerFragment, dialog: AlertDialog) : super(10000, 1000) {
        mode = 2
        this.fragment = fragment
        target = dialog
    }

    constructor(fragment: PlayerFragment, channel: ChannelDTO, millisInFuture: Long, mode: Int) :
        super(millisInFuture, 100) {
        this.mode = mode
        this.fragment = fragment
        target = channel
    }

    override fun onFinish() {
        when (mode) {
            0 -> {
                val channel = target as ChannelDTO
                // The zap timer is cleared before tuning so the ENTER handler sees no pending zap
                // and does not treat the next press as zapping.
                fragment.zapTimer = null
                // If fetching the EPG or loading throws one of the caught exceptions, the channel
                // stays unloaded and the error is only printed.
                try {
                    channel.addEpg(fragment.fetchEpg(channel))
                    val epg = channel.epg!!
                    epg.currentProgram = 0
                    fragment.loadChannel(true, channel.toChannelData())
                } catch (e: JSONException) {
                    println("Can't get channel data!")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: NoSuchAlgorithmException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                fragment.infoOverlay!!.visibility = View.GONE
                fragment.infoOverlay!!.alpha = 1.0F
                fragment.overlayShown = false
            }
            else -> {
                if (fragment.confirmDialog?.isShowing == true) {
                    fragment.released = false
                    fragment.reconnect()
                    (target as AlertDialog).dismiss()
                }
            }
        }
    }

    /**
     * In mode 2 the shown seconds are truncated: a tick at 9,500 ms left displays 9.
     */
    override fun onTick(millisUntilFinished: Long) {
        when (mode) {
            // Alpha falls linearly in the final second, e.g. 400 ms left gives alpha 0.4; earlier
            // ticks leave the overlay as it is.
            0 -> if (millisUntilFinished < 1000) {
                fragment.infoOverlay!!.alpha = millisUntilFinished / 1000.0F
            }
            1 -> if (millisUntilFinished < 1000) {
                fragment.infoOverlay!!.alpha = millisUntilFinished / 1000.0F
                (target as ChannelDTO).epg?.currentProgram = 0
            }
            else -> fragment.confirmDialog?.setMessage(
                String.format(
                    Locale.getDefault(),
                    fragment.getString(R.string.reconnect_countdown),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                )
            )
        }
    }
}
