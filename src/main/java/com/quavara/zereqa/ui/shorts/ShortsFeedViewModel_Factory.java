/*
 * Builds ShortsFeedViewModel instances for Dagger. The factory holds one provider per constructor
 * argument. Each get() call asks both providers for their current values and passes them to
 * newInstance, so whether the repositories are shared between view models depends on how those
 * providers are scoped.
 */
package com.quavara.zereqa.ui.shorts;

import com.quavara.zereqa.domain.repository.UserRepository;
import com.quavara.zereqa.domain.repository.YouTubeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShortsFeedViewModel_Factory implements Factory<ShortsFeedViewModel> {
  private final Provider<YouTubeRepository> repositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private ShortsFeedViewModel_Factory(Provider<YouTubeRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public ShortsFeedViewModel get() {
    // The video repository is fetched before the user repository, matching the constructor's
    // parameter order.
    return newInstance(repositoryProvider.get(), userRepositoryProvider.get());
  }

  public static ShortsFeedViewModel_Factory create(
      Provider<YouTubeRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new ShortsFeedViewModel_Factory(repositoryProvider, userRepositoryProvider);
  }

  public static ShortsFeedViewModel newInstance(YouTubeRepository repository,
      UserRepository userRepository) {
    return new ShortsFeedViewModel(repository, userRepository);
  }
}
