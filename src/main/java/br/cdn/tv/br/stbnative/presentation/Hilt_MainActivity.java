/*
 * Extends BaseActivity with a lazily built Hilt ActivityComponentManager and a ViewModel factory
 * routed through ViewModelFactories. A ContextListener added in the constructor runs when androidx
 * reports that the activity's context is available.
 */
package br.cdn.tv.br.stbnative.presentation;

import listeners.ContextListener;

import androidx.lifecycle.ViewModelProvider;

import br.cdn.tv.br.stbnative.presentation.base.BaseActivity;

import lifecycle.ViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;

import managers.ActivityComponentManager;

public abstract class Hilt_MainActivity extends BaseActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_MainActivity() {
        // Registering in the constructor, before any lifecycle callback, puts the listener in
        // place before the context becomes available.
        addOnContextAvailableListener(new ContextListener(this, 3));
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
        return this.componentManager.generatedComponent();
    }

    @Override // androidx.activity.ComponentActivity, androidx.lifecycle.HasDefaultViewModelProviderFactory
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass default factory is passed along, so ViewModelFactories receives both this
        // activity and that default.
        return ViewModelFactories.create(this, super.getDefaultViewModelProviderFactory());
    }
}
