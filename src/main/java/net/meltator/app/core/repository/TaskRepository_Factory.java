/*
 * Supplies TaskRepository instances to Dagger: create stores a TaskService provider, and get
 * obtains a service from it and builds the repository through newInstance.
 */
package net.meltator.app.core.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import net.meltator.app.core.service.TaskService;

public final class TaskRepository_Factory implements Factory<TaskRepository> {
  private final Provider<TaskService> serviceProvider;

  private TaskRepository_Factory(Provider<TaskService> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TaskRepository get() {
    // Builds a new repository per call; nothing is cached in this factory.
    return newInstance(serviceProvider.get());
  }

  public static TaskRepository_Factory create(Provider<TaskService> serviceProvider) {
    return new TaskRepository_Factory(serviceProvider);
  }

  public static TaskRepository newInstance(TaskService service) {
    return new TaskRepository(service);
  }
}
