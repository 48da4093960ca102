/*
 * Declares two Dagger modules that register State in Hilt's ViewModel map under the class key
 * State. BindsModule maps a State to ViewModel, and KeyModule adds State to the key set with the
 * value true.
 */
package net.meltator.app.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class State_HiltModules {
  private State_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger accepts this binding only if State is assignable to ViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(State.class)
    public abstract ViewModel binds(State vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(State.class)
    public static boolean provide() {
      return true;
    }
  }
}
