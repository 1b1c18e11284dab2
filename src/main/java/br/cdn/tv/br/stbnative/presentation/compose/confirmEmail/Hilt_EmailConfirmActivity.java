/*
 * Gives a FragmentActivity its Hilt activity component through a lazily created
 * ActivityComponentManager and routes ViewModel creation through ViewModelFactories. A
 * ContextListener added in the constructor runs when androidx reports that the context is
 * available.
 */
package br.cdn.tv.br.stbnative.presentation.compose.confirmEmail;

import listeners.ContextListener;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import lifecycle.ViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManager;

import managers.ActivityComponentManager;

public abstract class Hilt_EmailConfirmActivity extends FragmentActivity implements GeneratedComponentManager {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    public Hilt_EmailConfirmActivity() {
        addOnContextAvailableListener(new ContextListener(this, 0));
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        // Double-checked locking: the unlocked read spares later callers the lock, the re-check
        // under componentLock stops two threads from both constructing a manager, and the volatile
        // field publishes the finished one.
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
        return ViewModelFactories.create(this, super.getDefaultViewModelProviderFactory());
    }
}
