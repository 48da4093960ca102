/*
 * Builds State objects for Dagger from four providers: Session, Http, UserRepository and Context.
 * create() stores the providers, and each get() call pulls a value from every provider and hands
 * them to newInstance, which calls the State constructor.
 */
package net.meltator.app.ui;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.Http;
import net.meltator.app.core.Session;
import net.meltator.app.core.repository.UserRepository;

public final class State_Factory implements Factory<State> {
  private final Provider<Session> sessionProvider;

  private final Provider<Http> clientProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> contextProvider;

  private State_Factory(Provider<Session> sessionProvider, Provider<Http> clientProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    this.sessionProvider = sessionProvider;
    this.clientProvider = clientProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public State get() {
    // Arguments are fetched in the constructor's parameter order, and each call constructs a new
    // State.
    return newInstance(sessionProvider.get(), clientProvider.get(), userRepositoryProvider.get(), contextProvider.get());
  }

  public static State_Factory create(Provider<Session> sessionProvider,
      Provider<Http> clientProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {
    return new State_Factory(sessionProvider, clientProvider, userRepositoryProvider, contextProvider);
  }

  /**
   * Being static, this lets callers that already hold the four dependencies build a State without
   * any providers.
   */
  public static State newInstance(Session session, Http client, UserRepository userRepository,
      Context context) {
    return new State(session, client, userRepository, context);
  }
}
