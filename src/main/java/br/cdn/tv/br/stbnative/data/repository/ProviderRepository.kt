/*
 * Returns ProvidersApi's provider list as is; request failures propagate as exceptions.
 */
package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.remote.ProvidersApi

class ProviderRepository(private val api: ProvidersApi) {
    suspend fun getProviders() = api.providers()
}
