/*
 * Holds SampleModel's fully qualified name as a string, plus a SampleModel-typed static field.
 */
package net.meltator.app.model;

public final class SampleModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SampleModel keepFieldType;

  public static String lazyClassKeyName = "net.meltator.app.model.SampleModel";
}
