package net.meltator.app.model;

/**
 * Holds the class name used as the lazy class key of the key set entry.
 */
public final class ProfileModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Keeps a reference to the key type so it is retained.
   */
  static ProfileModel keepFieldType = null;

  /**
   * Must equal ProfileModel's fully qualified name, the same string as the binding key.
   */
  public static String lazyClassKeyName = "net.meltator.app.model.ProfileModel";
}
