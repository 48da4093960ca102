package net.meltator.app.model;

/**
 * Holds the class name used as the lazy class key of the ViewModel binding.
 */
public final class LoginModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Keeps a reference to the key type so it is retained.
   */
  static LoginModel keepFieldType = null;

  /**
   * Must equal LoginModel's fully qualified name; moving the class means updating it.
   */
  public static String lazyClassKeyName = "net.meltator.app.model.LoginModel";
}
