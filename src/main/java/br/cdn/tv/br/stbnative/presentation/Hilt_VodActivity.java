/*
 * Adds Hilt activity wiring on top of BaseFragmentActivity: one ActivityComponentManager per
 * instance, created on demand, supplies the component. ViewModel creation goes through
 * ViewModelFactories, with the superclass default factory passed in.
 */
package br.cdn.tv.br.stbnative.presentation;

import listeners.ContextListener;

import androidx.lifecycle.ViewModelProvider;

import br.cdn.tv.br.stbnative.presentation.base.BaseFragmentActivity;

import lifecycle.ViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;

import managers.ActivityComponentManager;

public abstract class Hilt_VodActivity extends BaseFragmentActivity implements GeneratedComponentManager {
    /**
     * Stays null until generatedComponent() first runs and is written only inside the
     * componentLock block.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_VodActivity() {
        addOnContextAvailableListener(new ContextListener(this, 4));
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
        // Reached only after the manager is set, so the component request always goes to that
        // single manager.
        return this.componentManager.generatedComponent();
    }

    @Override // androidx.activity.ComponentActivity, androidx.lifecycle.HasDefaultViewModelProviderFactory
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.create(this, super.getDefaultViewModelProviderFactory());
    }
}
