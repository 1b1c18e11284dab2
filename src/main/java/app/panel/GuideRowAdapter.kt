/*
 * Builds the program guide grid as nested lists. GuideRowAdapter gives one vertical row per
 * channel, and each row gets a horizontal ProgramAdapter over that channel's programmes.
 * ProgramAdapter converts each programme's start and end from seconds to milliseconds, sizes its
 * cell from the duration and marks whether the programme has ended.
 */
package app.panel

import android.text.format.DateFormat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.model.ProgramResponse
import br.cdn.tv.br.stbnative.presentation.channel.epg.EpgViewModel
import br.com.cdntv.presentation.item.ProgramGuideItemView

/** One row per channel: its name and its programmes (R.id.innerRecyclerView). */
class GuideRowAdapter(private val rows: List<EpgViewModel.ChannelGuide>) :
    RecyclerView.Adapter<GuideRowAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.guideChannelName)
        val programs: RecyclerView = view.findViewById(R.id.innerRecyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_guide_row, parent, false))
        // The layout manager is set once per holder here, not in bind, so recycled rows keep it
        // and only their adapter changes.
        holder.programs.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        return holder
    }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = rows[position]
        holder.name.text = "${row.channel.number} ${row.channel.name}"
        // A new ProgramAdapter on each bind replaces whatever programmes a recycled row showed
        // before.
        holder.programs.adapter = ProgramAdapter(row.programs)
    }
}

/** A channel's programmes; each cell is as wide as the programme is long (3 dp a minute). */
class ProgramAdapter(private val programs: List<ProgramResponse>) :
    RecyclerView.Adapter<ProgramAdapter.Holder>() {

    class Holder(val view: ProgramGuideItemView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = ProgramGuideItemView(parent.context)
        /**
         * Cells are plain views built in code, so focusability, padding (in pixels), text style
         * and the focus-aware background are all set here.
         */
        view.isFocusable = true
        view.gravity = Gravity.CENTER_VERTICAL
        view.maxLines = 2
        view.setPadding(8, 0, 8, 0)
        view.setTextColor(ContextCompat.getColorStateList(parent.context, R.color.main_item_text))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        view.setBackgroundResource(R.drawable.main_guide_item)
        return Holder(view)
    }

    override fun getItemCount(): Int = programs.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = programs[position]
        val view = holder.view
        // start and end arrive in epoch seconds; DateFormat and the comparison with
        // currentTimeMillis need milliseconds.
        val start = program.start * 1000
        val end = program.end * 1000
        // Cells never go below 30 minutes: a 10-minute programme still gets 90 dp, while a
        // two-hour one (7200 s) gets 120 minutes, 360 dp.
        val minutes = ((end - start) / 60_000).coerceAtLeast(30)
        // Converts the dp width to pixels for the device's screen density.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minutes * 3f, view.resources.displayMetrics)
        view.layoutParams = RecyclerView.LayoutParams(width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        view.text = "${DateFormat.format("HH:mm", start)} ${program.title}"
        view.schedule = view.Schedule(start, end).also { it.refresh() }
        // Activated marks programmes that have not ended yet, current and future ones, judged by
        // the device clock at bind time.
        view.isActivated = System.currentTimeMillis() <= end
    }
}
