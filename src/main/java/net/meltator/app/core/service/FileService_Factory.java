/*
 * Creates FileService objects for injection. The private constructor makes create the only way to
 * obtain a factory, and get builds each service from the client the provider currently returns.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class FileService_Factory implements Factory<FileService> {
  private final Provider<Http> clientProvider;

  private FileService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public FileService get() {
    // Each call constructs a new FileService, so any sharing of one instance has to happen outside
    // this factory.
    return newInstance(clientProvider.get());
  }

  public static FileService_Factory create(Provider<Http> clientProvider) {
    return new FileService_Factory(clientProvider);
  }

  public static FileService newInstance(Http client) {
    return new FileService(client);
  }
}
