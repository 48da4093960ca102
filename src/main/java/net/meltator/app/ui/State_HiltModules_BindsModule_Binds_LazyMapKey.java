/*
 * Holds State's fully qualified name as a string, plus a State-typed static field.
 */
package net.meltator.app.ui;

public final class State_HiltModules_BindsModule_Binds_LazyMapKey {
  static State keepFieldType;

  public static String lazyClassKeyName = "net.meltator.app.ui.State";
}
