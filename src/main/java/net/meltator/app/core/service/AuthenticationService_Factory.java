/*
 * Builds AuthenticationService objects for the dependency graph. create wraps a Provider of Http,
 * and each get call asks that provider for a client and passes it to newInstance, which runs the
 * constructor.
 */
package net.meltator.app.core.service;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;

public final class AuthenticationService_Factory implements Factory<AuthenticationService> {
  private final Provider<Http> clientProvider;

  private AuthenticationService_Factory(Provider<Http> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AuthenticationService get() {
    // The provider is asked again on each call, and a new service is constructed every time; this
    // factory keeps no instance.
    return newInstance(clientProvider.get());
  }

  public static AuthenticationService_Factory create(Provider<Http> clientProvider) {
    return new AuthenticationService_Factory(clientProvider);
  }

  /**
   * Static so a caller holding an Http client can build the service directly, without a provider.
   */
  public static AuthenticationService newInstance(Http client) {
    return new AuthenticationService(client);
  }
}
