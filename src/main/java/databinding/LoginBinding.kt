/*
 * Holds login.xml's root and its input, status and button views, all looked up once in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import br.cdn.tv.br.stbnative.R

/**
 * View binding of login.xml (LoginActivity).
 */
class LoginBinding private constructor(
    val root: ConstraintLayout,
    val editText: EditText,
    val passwordText: EditText,
    val domainText: AppCompatTextView,
    val progressBar: ProgressBar,
    val errorText: TextView,
    val loginButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LoginBinding {
            // With no parent, the root's own layout_ attributes are not applied until it is
            // attached; the cast fails if the layout's root is not a ConstraintLayout.
            val root = inflater.inflate(R.layout.login, null, false) as ConstraintLayout
            return LoginBinding(
                root,
                root.findViewById(R.id.editText),
                root.findViewById(R.id.passwordText),
                root.findViewById(R.id.domainText),
                root.findViewById(R.id.progressBar),
                root.findViewById(R.id.errorText),
                root.findViewById(R.id.loginButton)
            )
        }
    }
}
