/*
 * Builds CameraUtil objects from an Android Context. create wraps a Provider of Context, and get
 * resolves it and hands the context to newInstance, which calls the constructor.
 */
package net.meltator.app.core.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CameraUtil_Factory implements Factory<CameraUtil> {
  private final Provider<Context> contextProvider;

  private CameraUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CameraUtil get() {
    // The context is read from the provider on every call, and each call returns a new CameraUtil.
    return newInstance(contextProvider.get());
  }

  public static CameraUtil_Factory create(Provider<Context> contextProvider) {
    return new CameraUtil_Factory(contextProvider);
  }

  public static CameraUtil newInstance(Context context) {
    return new CameraUtil(context);
  }
}
