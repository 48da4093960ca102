/*
 * Declares member injection into App; SingletonC implements this interface, so the root component
 * is what performs that injection.
 */
package net.meltator.app.di;

public interface App_GeneratedInjector {
  void injectApp(App app);
}
