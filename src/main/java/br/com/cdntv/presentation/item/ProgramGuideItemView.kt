package br.com.cdntv.presentation.item

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * One programme in the guide grid. It is activated until the programme ends and selected while it
 * is on air (see main_guide_item).
 */
class ProgramGuideItemView(context: Context) : AppCompatTextView(context) {
    var schedule: Schedule? = null

    inner class Schedule(val startTimeMillis: Long, val endTimeMillis: Long) {
        /** Marks the view as on air when the current time is within the programme. */
        fun refresh() {
            // The end is exclusive: a programme from 10:00 to 11:00 is off air at exactly 11:00.
            isSelected = System.currentTimeMillis() in startTimeMillis until endTimeMillis
        }
    }
}
