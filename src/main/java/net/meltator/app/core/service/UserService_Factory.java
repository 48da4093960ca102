/*
 * Creates UserService objects. The private constructor forces callers through create, and get
 * passes the client from the stored provider to newInstance, which runs the constructor.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class UserService_Factory implements Factory<UserService> {
  private final Provider<Http> clientProvider;

  private UserService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public UserService get() {
    // Each call yields a distinct UserService; this class holds no instance between calls.
    return newInstance(clientProvider.get());
  }

  public static UserService_Factory create(Provider<Http> clientProvider) {
    return new UserService_Factory(clientProvider);
  }

  public static UserService newInstance(Http client) {
    return new UserService(client);
  }
}
