/*
 * Starts one fetch for the query and hands every emitted result to a CategoryCollector for the
 * view model.
 */
package app.ui

import br.cdn.tv.br.stbnative.presentation.ChannelViewModel

class ChannelLoader(
    private val viewModel: ChannelViewModel,
    private val query: String
) {
    suspend fun run() {
        viewModel.channelsRepository.getAllChannelsAndCategories(query).collect(CategoryCollector(viewModel))
    }
}
