/*
 * Creates ProfileModel objects from the Session and a UserRepository. create keeps the two
 * providers, and each get resolves both and passes them through newInstance to the ProfileModel
 * constructor, producing a new model per call.
 */
package net.meltator.app.model;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Session;
import net.meltator.app.core.repository.UserRepository;

public final class ProfileModel_Factory implements Factory<ProfileModel> {
  private final Provider<Session> sessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private ProfileModel_Factory(Provider<Session> sessionProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.sessionProvider = sessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ProfileModel get() {
    // Providers are queried again on every call, so whether models share a Session or repository
    // depends on what the providers return.
    return newInstance(sessionProvider.get(), userRepositoryProvider.get());
  }

  public static ProfileModel_Factory create(Provider<Session> sessionProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ProfileModel_Factory(sessionProvider, userRepositoryProvider);
  }

  public static ProfileModel newInstance(Session session, UserRepository userRepository) {
    return new ProfileModel(session, userRepository);
  }
}
