package br.cdn.tv.br.stbnative.data.di.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import br.cdn.tv.br.stbnative.utils.Config;
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The base URL (scheme://host:port) of the chosen provider: the stored "baseUrl" preference, else
 * the configured one. Written in Java so that both baseUrl and getBaseUrl() work from Kotlin.
 */
public class BaseUrlManager {
    private final MutableStateFlow<String> baseUrlFlow;

    public BaseUrlManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String stored = prefs.getString("baseUrl", null);
        // Only a missing "baseUrl" key falls back to the configured URL. The value is read once,
        // here, at construction.
        baseUrlFlow = StateFlowKt.MutableStateFlow(stored != null ? stored : new Config(context, prefs).get(PropertiesEnum.BASE_URL));
    }

    public String getBaseUrl() {
        return baseUrlFlow.getValue();
    }

    public Flow<String> getBaseUrlFlow() {
        return baseUrlFlow;
    }

    public void updateBaseUrl(String url) {
        // Only the in-memory flow changes. The "baseUrl" preference is not written, so a new
        // BaseUrlManager starts from the stored value again.
        baseUrlFlow.setValue(url);
    }
}
