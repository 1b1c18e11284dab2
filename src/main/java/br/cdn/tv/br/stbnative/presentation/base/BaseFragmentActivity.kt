package br.cdn.tv.br.stbnative.presentation.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's fragment-hosting activities.
 */
abstract class BaseFragmentActivity : AppCompatActivity()
