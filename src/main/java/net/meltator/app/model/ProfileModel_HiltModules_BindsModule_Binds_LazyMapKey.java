package net.meltator.app.model;

/**
 * Holds the class name used as the lazy class key of the ViewModel binding.
 */
public final class ProfileModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps a reference to the key type so it is retained.
   */
  static ProfileModel keepFieldType = null;

  /**
   * Must equal ProfileModel's fully qualified name, so moving the class means updating it.
   */
  public static String lazyClassKeyName = "net.meltator.app.model.ProfileModel";
}
