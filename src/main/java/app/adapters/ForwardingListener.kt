/*
 * Handles the result of the provider-picking screen: on result code 607 it builds an https base
 * URL from the provider's domain, stores it in preferences, hands it to the base URL manager and
 * rewrites the application.base_url line of a configuration file in app storage, then updates the
 * login screen and re-runs injection on the activity.
 */
package app.adapters

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import br.cdn.tv.br.stbnative.data.di.FragmentEntryPoint
import br.cdn.tv.br.stbnative.presentation.auth.LoginActivity
import br.cdn.tv.br.stbnative.utils.extractDomain
import dagger.hilt.EntryPoints
import java.io.File
import java.io.FileOutputStream

/**
 * Takes the provider chosen in SearchProvidersActivity and points the session and the
 * configuration at it; [target] is the LoginActivity.
 */
class ForwardingListener(val target: Any, val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val activity = target as LoginActivity
        // 607 carries the chosen provider in the "provider" extra
        if (result.resultCode == 607) {
            // A different result code, missing intent data or a missing provider extra all end the
            // callback without changes.
            val data = result.data
            if (data != null) {
                val provider = data.getStringExtra("provider")
                if (provider != null) {
                    val domain = extractDomain(provider)
                    val baseUrl = "https://${domain ?: "app.example"}"
                    val editor = activity.pref.edit()
                    editor.putString("baseUrl", baseUrl)
                    // apply() writes asynchronously, so the stored values may not yet be on disk
                    // when the next lines run.
                    editor.putString("providerEdge", provider).apply()
                    activity.baseUrlManager.updateBaseUrl(baseUrl)

                    // Copy the bundled configuration once, then point its base URL at the provider
                    val file = File(activity.filesDir, "configuration.properties")
                    // Copying only when absent keeps earlier edits to the copy and overwrites just
                    // its base URL line below.
                    if (!file.exists()) {
                        activity.assets.open("configuration.properties").use { input ->
                            FileOutputStream(file).use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                    if (file.exists()) {
                        val lines = file.readLines().toMutableList()
                        var replaced = false
                        for (index in lines.indices) {
                            // Only the first matching line is replaced; any later duplicates keep
                            // their old value.
                            if (lines[index].startsWith("application.base_url=")) {
                                lines[index] = "application.base_url=$baseUrl"
                                replaced = true
                                break
                            }
                        }
                        if (!replaced) {
                            println("Aviso: application.base_url= n\u00e3o encontrado no arquivo.")
                        }
                        // Joining with "\n" drops any trailing newline the file had.
                        file.writeText(lines.joinToString("\n"))
                    } else {
                        println("Erro: O arquivo n\u00e3o foi copiado corretamente.")
                    }

                    activity.binding.editText.requestFocus()
                    activity.binding.domainText.text = domain
                    // Injection runs last, after the new base URL is stored and applied.
                    EntryPoints.get(activity, FragmentEntryPoint::class.java).inject(activity)
                }
            }
        }
    }
}
