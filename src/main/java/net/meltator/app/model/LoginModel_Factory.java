/*
 * Produces LoginModel objects wired to the Session, a UserRepository and an
 * AuthenticationRepository. create captures one provider per dependency; get resolves all three at
 * call time and passes them to newInstance, which calls the LoginModel constructor. Each get
 * therefore returns a distinct model, while whether the dependencies themselves are shared is
 * decided by the providers.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Session;
import net.meltator.app.core.repository.AuthenticationRepository;
import net.meltator.app.core.repository.UserRepository;

public final class LoginModel_Factory implements Factory<LoginModel> {
  private final Provider<Session> sessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private LoginModel_Factory(Provider<Session> sessionProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.sessionProvider = sessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public LoginModel get() {
    // Session, user repository and authentication repository are resolved in that order, matching
    // the constructor's parameters.
    return newInstance(sessionProvider.get(), userRepositoryProvider.get(), authenticationRepositoryProvider.get());
  }

  public static LoginModel_Factory create(Provider<Session> sessionProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new LoginModel_Factory(sessionProvider, userRepositoryProvider, authenticationRepositoryProvider);
  }

  /**
   * Builds a model from already-resolved dependencies, bypassing the stored providers.
   */
  public static LoginModel newInstance(Session session, UserRepository userRepository,
      AuthenticationRepository authenticationRepository) {
    return new LoginModel(session, userRepository, authenticationRepository);
  }
}
