/*
 * Builds SampleService objects from an Http client. get delegates to the static newInstance after
 * resolving the stored provider, so injected and direct construction share one code path.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class SampleService_Factory implements Factory<SampleService> {
  private final Provider<Http> clientProvider;

  private SampleService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public SampleService get() {
    // A new SampleService is returned on every call; the factory itself holds only the provider.
    return newInstance(clientProvider.get());
  }

  public static SampleService_Factory create(Provider<Http> clientProvider) {
    return new SampleService_Factory(clientProvider);
  }

  public static SampleService newInstance(Http client) {
    return new SampleService(client);
  }
}
