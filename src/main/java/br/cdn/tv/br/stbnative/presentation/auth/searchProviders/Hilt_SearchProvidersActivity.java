/*
 * Connects an AppCompatActivity to Hilt: generatedComponent() returns the component of an
 * ActivityComponentManager built on first use, and getDefaultViewModelProviderFactory() wraps the
 * superclass default with ViewModelFactories.
 */
package br.cdn.tv.br.stbnative.presentation.auth.searchProviders;

import listeners.ContextListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import lifecycle.ViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;

import managers.ActivityComponentManager;

public abstract class Hilt_SearchProvidersActivity extends AppCompatActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    /**
     * A dedicated lock object guards the one-time creation of componentManager, and because it is
     * final every thread synchronises on the same monitor.
     */
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_SearchProvidersActivity() {
        addOnContextAvailableListener(new ContextListener(this, 6));
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        // Delegates to the manager created above, which is the same object on every call.
        return this.componentManager.generatedComponent();
    }

    @Override // androidx.activity.ComponentActivity, androidx.lifecycle.HasDefaultViewModelProviderFactory
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Marked final, so subclasses cannot replace this with a factory that bypasses
        // ViewModelFactories.
        return ViewModelFactories.create(this, super.getDefaultViewModelProviderFactory());
    }
}
