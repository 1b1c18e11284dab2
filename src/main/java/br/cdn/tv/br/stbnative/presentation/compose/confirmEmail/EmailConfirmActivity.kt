/*
 * Shows the message from the view model and an OK button that closes the screen.
 */
package br.cdn.tv.br.stbnative.presentation.compose.confirmEmail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import br.cdn.tv.br.stbnative.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Tells a user whose e-mail is not confirmed yet to confirm it before opening paid items.
 */
@AndroidEntryPoint
class EmailConfirmActivity : Hilt_EmailConfirmActivity() {

    private val viewModel: EmailConfirmViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_confirm)
        findViewById<TextView>(R.id.emailConfirmMessage).text = viewModel.message()
        findViewById<View>(R.id.btnEmailConfirmOk).apply {
            setOnClickListener { finish() }
            // Focus on OK lets the remote's centre key close the screen at once.
            requestFocus()
        }
    }
}
