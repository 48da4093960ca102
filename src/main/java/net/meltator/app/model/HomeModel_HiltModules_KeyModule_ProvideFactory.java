/*
 * Supplies the constant true that enters HomeModel into the ViewModel key set; get and provide
 * both delegate to KeyModule.provide.
 */
package net.meltator.app.model;

import dagger.internal.Factory;

public final class HomeModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomeModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomeModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on first call to create and then reused.
   */
  private static final class InstanceHolder {
    static final HomeModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomeModel_HiltModules_KeyModule_ProvideFactory();
  }
}
