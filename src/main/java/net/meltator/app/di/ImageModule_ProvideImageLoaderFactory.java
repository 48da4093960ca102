package net.meltator.app.di;

import android.content.Context;

import coil3.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Each get() asks contextProvider for the Context and asks ImageModule for the ImageLoader. The
 * singleton scope is applied by the component, not here.
 */
public final class ImageModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private ImageModule_ProvideImageLoaderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageLoader get() {
    return provideImageLoader(contextProvider.get());
  }

  public static ImageModule_ProvideImageLoaderFactory create(Provider<Context> contextProvider) {
    return new ImageModule_ProvideImageLoaderFactory(contextProvider);
  }

  /**
   * If ImageModule returns null, this throws NullPointerException instead of passing null to an
   * injection site.
   */
  public static ImageLoader provideImageLoader(Context context) {
    return Preconditions.checkNotNullFromProvides(ImageModule.INSTANCE.provideImageLoader(context));
  }
}
