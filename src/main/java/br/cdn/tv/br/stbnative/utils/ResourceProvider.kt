/*
 * Holds a Context as its only member and declares no methods.
 */
package br.cdn.tv.br.stbnative.utils

import android.content.Context

class ResourceProvider(val context: Context)
