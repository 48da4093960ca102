/*
 * Supplies AuthenticationRepository instances to Dagger. The two providers are given once to
 * create. Each get pulls one AuthenticationService and one Session from them, in that order, and
 * hands both to newInstance, which calls the constructor.
 */
package net.meltator.app.core.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Session;
import net.meltator.app.core.service.AuthenticationService;

public final class AuthenticationRepository_Factory implements Factory<AuthenticationRepository> {
  private final Provider<AuthenticationService> serviceProvider;

  private final Provider<Session> sessionProvider;

  private AuthenticationRepository_Factory(Provider<AuthenticationService> serviceProvider,
      Provider<Session> sessionProvider) {
    this.serviceProvider = serviceProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AuthenticationRepository get() {
    // Both providers are queried on every call, so each result is a distinct repository object.
    return newInstance(serviceProvider.get(), sessionProvider.get());
  }

  public static AuthenticationRepository_Factory create(
      Provider<AuthenticationService> serviceProvider, Provider<Session> sessionProvider) {
    return new AuthenticationRepository_Factory(serviceProvider, sessionProvider);
  }

  public static AuthenticationRepository newInstance(AuthenticationService service,
      Session session) {
    return new AuthenticationRepository(service, session);
  }
}
