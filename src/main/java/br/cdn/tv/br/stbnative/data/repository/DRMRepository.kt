package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.remote.DrmApi

/**
 * A thin pass-through: a non-2xx answer comes back as a Response, not an exception.
 */
class DRMRepository(private val api: DrmApi) {
    /** The DRM licence answer ({"licenseUrl"}) for [token]. */
    suspend fun getDrm(token: String) = api.drm(token)
}
