/*
 * Supplies ImagePicker objects for injection. get asks the stored Context provider for a context
 * and passes it to newInstance, so injected and direct construction use the same constructor call.
 */
package net.meltator.app.core.util;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImagePicker_Factory implements Factory<ImagePicker> {
  private final Provider<Context> contextProvider;

  private ImagePicker_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImagePicker get() {
    // A new ImagePicker is built on each call; no instance is kept here.
    return newInstance(contextProvider.get());
  }

  public static ImagePicker_Factory create(Provider<Context> contextProvider) {
    return new ImagePicker_Factory(contextProvider);
  }

  public static ImagePicker newInstance(Context context) {
    return new ImagePicker(context);
  }
}
