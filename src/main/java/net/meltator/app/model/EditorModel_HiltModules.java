package net.meltator.app.model;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditorModel_HiltModules {
  private EditorModel_HiltModules() {
  }

  /**
   * Registers the ViewModel class in the key set of available ViewModels.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(EditorModel.class)
    public static boolean provide() {
      // The true value carries no meaning; the class key alone lists EditorModel as an available
      // ViewModel.
      return true;
    }
  }

  /**
   * Binds the ViewModel into the ViewModel map, keyed by its class.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(EditorModel.class)
    public abstract ViewModel binds(EditorModel vm);
  }
}
