/*
 * Builds Http objects for Dagger: create stores a Session provider, and each get asks it for a
 * Session and passes that to newInstance.
 */
package net.meltator.app.core;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class Http_Factory implements Factory<Http> {
  private final Provider<Session> sessionProvider;

  private Http_Factory(Provider<Session> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public Http get() {
    // Constructs a new Http on every call.
    return newInstance(sessionProvider.get());
  }

  public static Http_Factory create(Provider<Session> sessionProvider) {
    return new Http_Factory(sessionProvider);
  }

  public static Http newInstance(Session session) {
    return new Http(session);
  }
}
