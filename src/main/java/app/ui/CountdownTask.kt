package app.ui

import br.cdn.tv.br.stbnative.presentation.VodActivity

// Mode 0 refreshes the countdown label; any other mode ticks the countdown and reloads once it runs out.
class CountdownTask(
    private val owner: VodDetailFragment,
    private val mode: Int
) : Runnable {
    override fun run() {
        if (mode == 0) {
            owner.timeoutTextView.text = owner.retryCount.toString() + "s"
        } else {
            // Each tick lowers the shared counter by one; reaching zero or below swaps in a fresh
            // detail fragment instead of scheduling another tick.
            owner.retryCount--
            if (owner.retryCount <= 0) {
                (owner.activity as VodActivity).showFragment(VodDetailFragment())
            } else {
                owner.scheduleUiUpdate()
            }
        }
    }
}
