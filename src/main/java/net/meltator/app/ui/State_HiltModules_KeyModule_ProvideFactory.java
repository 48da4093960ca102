/*
 * Supplies the boolean from State_HiltModules.KeyModule.provide() through Dagger's Factory
 * interface; create() returns one shared instance and get() boxes the primitive result.
 */
package net.meltator.app.ui;

import dagger.internal.Factory;

public final class State_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static State_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return State_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized only on first access, so INSTANCE is built lazily on the first
   * create() call.
   */
  private static final class InstanceHolder {
    static final State_HiltModules_KeyModule_ProvideFactory INSTANCE = new State_HiltModules_KeyModule_ProvideFactory();
  }
}
