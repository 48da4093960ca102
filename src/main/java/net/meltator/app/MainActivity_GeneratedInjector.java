/*
 * Declares one method that supplies a MainActivity with its injected dependencies.
 */
package net.meltator.app;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
