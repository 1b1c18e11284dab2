package br.cdn.tv.br.stbnative.utils

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/** The host (with its port, if any) of [url], without scheme or path; null when there is none. */
fun extractDomain(url: String): String? =
    url.substringAfter("://").substringBefore('/').substringBefore('?').ifBlank { null }

/**
 * Nothing loads until the caller calls into(); Glide ties the request to the context's lifecycle.
 */
fun getImage(url: String, context: Context): RequestBuilder<Drawable> = Glide.with(context).load(url)
