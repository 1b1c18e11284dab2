/*
 * Turns each emitted result into Categories and ChannelData entries, adds the ones not already
 * present to the view model's category and channel lists, then saves both lists through the view
 * model's repositories and pushes them to its flows. The lists live in the view model, so they
 * grow across emissions instead of being replaced.
 */
package app.ui

import br.cdn.tv.br.stbnative.data.model.CategoriesResponse
import br.cdn.tv.br.stbnative.data.model.ChannelResponse
import br.cdn.tv.br.stbnative.presentation.ChannelViewModel
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories
import br.cdn.tv.br.stbnative.presentation.channel.data.ChannelData
import br.cdn.tv.br.stbnative.utils.Resource
import kotlinx.coroutines.flow.FlowCollector

class CategoryCollector(private val viewModel: ChannelViewModel) : FlowCollector<Resource<List<CategoriesResponse>>> {
    override suspend fun emit(value: Resource<List<CategoriesResponse>>) = handleResource(value)

    private suspend fun handleResource(resource: Resource<List<CategoriesResponse>>) {
        // An error equal to this message only raises the error flag and returns before saving or
        // emitting; any other result continues, and null data just skips the loop.
        if (resource == Resource.Error<List<CategoriesResponse>>("An unknown error occurred.")) {
            viewModel.errorFlow.tryEmit(true)
            return
        } else {
            resource.data?.forEach { categoryResponse: CategoriesResponse ->
                val category = Categories(
                    id = categoryResponse.id,
                    name = categoryResponse.name,
                    rating = categoryResponse.rating.toInt(),
                    favicon = categoryResponse.favicon

                )
                // The membership check keeps repeated emissions from adding the same category
                // twice.
                if (category !in viewModel.categories.value) viewModel.categories.value += category

                categoryResponse.channels.forEach { channelResponse: ChannelResponse ->
                    val channelData = ChannelData(
                        aonly = channelResponse.aonly,
                        categories = channelResponse.categories,
                        guide = channelResponse.guide,
                        hls = channelResponse.hls,
                        dash = channelResponse.dash,
                        id = channelResponse.id.toInt(),
                        logo = channelResponse.logo ?: "",
                        name = channelResponse.name,
                        number = channelResponse.number,
                        poster = channelResponse.poster ?: "",
                        rating = channelResponse.rating.toInt()
                    )
                    if (channelData !in viewModel.channels.value) {
                        viewModel.channels.value += channelData
                    }
                }
            }
        }

        // Both repositories receive the whole accumulated lists, then channels are emitted before
        // categories.
        viewModel.categoryRepository.saveAllCategories(viewModel.categories.value)
        viewModel.channelsRepository.saveAllChannels(viewModel.channels.value)

        viewModel.channelsFlow.emit(viewModel.channels.value)
        viewModel.categoriesFlow.emit(viewModel.categories.value)
    }
}
