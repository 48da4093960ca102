/*
 * Builds ImageSaver objects from two dependencies, an Android Context and a Coil ImageLoader.
 * create stores one provider for each, and get resolves both and passes them to newInstance in
 * constructor order.
 */
package net.meltator.app.core.util;

import android.content.Context;

import coil3.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ImageSaver_Factory implements Factory<ImageSaver> {
  private final Provider<Context> contextProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private ImageSaver_Factory(Provider<Context> contextProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    this.contextProvider = contextProvider;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public ImageSaver get() {
    // Arguments are evaluated left to right, so the context provider runs before the image loader
    // provider; both are queried again on each call, and a new ImageSaver is returned every time.
    return newInstance(contextProvider.get(), imageLoaderProvider.get());
  }

  public static ImageSaver_Factory create(Provider<Context> contextProvider,
      Provider<ImageLoader> imageLoaderProvider) {
    return new ImageSaver_Factory(contextProvider, imageLoaderProvider);
  }

  /**
   * Parameter order must match the ImageSaver constructor; the argument order in get follows it.
   */
  public static ImageSaver newInstance(Context context, ImageLoader imageLoader) {
    return new ImageSaver(context, imageLoader);
  }
}
