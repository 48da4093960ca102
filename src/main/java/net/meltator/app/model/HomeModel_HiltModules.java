package net.meltator.app.model;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeModel_HiltModules {
  private HomeModel_HiltModules() {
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
    @LazyClassKey(HomeModel.class)
    public static boolean provide() {
      // The true value carries no meaning; the class key alone lists HomeModel as an available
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
    @LazyClassKey(HomeModel.class)
    public abstract ViewModel binds(HomeModel vm);
  }
}
