/*
 * Builds a new Media3 DefaultDataSource.Factory from the fragment's context on each call.
 */
package app.player2

import androidx.media3.datasource.DefaultDataSource

class DataSourceFactoryProvider(private val fragment: PlayerFragment) :
    () -> DefaultDataSource.Factory {
    override fun invoke() = DefaultDataSource.Factory(fragment.requireContext())
}
