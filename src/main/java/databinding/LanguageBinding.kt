/*
 * Holds language.xml's root, its three language rows, their check marks and the progress bar. All
 * of them are looked up once in inflate, so callers read fields rather than searching the tree.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import br.cdn.tv.br.stbnative.R

/**
 * View binding of language.xml (LanguageFragment): one focusable row and one check mark per language.
 */
class LanguageBinding private constructor(
    val root: View,
    val layoutPortuguese: ViewGroup,
    val layoutSpanish: ViewGroup,
    val layoutEnglish: ViewGroup,
    val checkPortuguese: TextView,
    val checkSpanish: TextView,
    val checkEnglish: TextView,
    val progress: ProgressBar
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LanguageBinding {
            val root = inflater.inflate(R.layout.language, parent, false)
            // With a null parent, nothing is added, even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // The order of these lookups must match the constructor's parameter order, since all
            // the rows and all the marks share a type.
            return LanguageBinding(
                root,
                root.findViewById(R.id.layoutPortuguese),
                root.findViewById(R.id.layoutSpanish),
                root.findViewById(R.id.layoutEnglish),
                root.findViewById(R.id.checkPortuguese),
                root.findViewById(R.id.checkSpanish),
                root.findViewById(R.id.checkEnglish),
                root.findViewById(R.id.progress)
            )
        }
    }
}
