package br.cdn.tv.br.stbnative.presentation.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's action-bar activities.
 */
abstract class BaseActivity : AppCompatActivity()
