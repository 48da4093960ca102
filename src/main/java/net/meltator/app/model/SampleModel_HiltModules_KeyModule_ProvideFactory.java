/*
 * Supplies the boolean from SampleModel_HiltModules.KeyModule.provide() through Dagger's Factory
 * interface; create() returns one shared instance and get() boxes the primitive result.
 */
package net.meltator.app.model;

import dagger.internal.Factory;

public final class SampleModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SampleModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SampleModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only on first access, so INSTANCE is built lazily on the first
   * create() call.
   */
  private static final class InstanceHolder {
    static final SampleModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SampleModel_HiltModules_KeyModule_ProvideFactory();
  }
}
