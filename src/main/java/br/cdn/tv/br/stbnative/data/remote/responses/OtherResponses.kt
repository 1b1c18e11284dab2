/*
 * Single-field Gson bodies of the providers, stream and DRM answers.
 */
package br.cdn.tv.br.stbnative.data.remote.responses

data class ProviderDTO(val name: String, val url: String)

data class StreamResponse(val url: String)

data class DrmResponse(val licenseUrl: String)
