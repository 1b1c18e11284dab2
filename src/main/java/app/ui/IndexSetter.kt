/*
 * Stores each index it is invoked with into the activity's selectedIndex; both when branches
 * assign identically, whatever kind holds.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.MainActivity

class IndexSetter(
    val activity: MainActivity,
    val kind: Int
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        when (kind) {
            0 -> activity.selectedIndex = index
            else -> activity.selectedIndex = index
        }
    }
}
