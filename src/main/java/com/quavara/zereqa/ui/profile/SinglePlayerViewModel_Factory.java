/*
 * Builds SinglePlayerViewModel from one YouTubeRepository provider. create keeps the provider,
 * get() reads it each time and passes the repository to newInstance, and so each get() gives a
 * separate view model.
 */
package com.quavara.zereqa.ui.profile;

import com.quavara.zereqa.domain.repository.YouTubeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SinglePlayerViewModel_Factory implements Factory<SinglePlayerViewModel> {
  private final Provider<YouTubeRepository> repositoryProvider;

  private SinglePlayerViewModel_Factory(Provider<YouTubeRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SinglePlayerViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SinglePlayerViewModel_Factory create(
      Provider<YouTubeRepository> repositoryProvider) {
    return new SinglePlayerViewModel_Factory(repositoryProvider);
  }

  // Usable without a provider; it forwards the repository directly to the constructor.
  public static SinglePlayerViewModel newInstance(YouTubeRepository repository) {
    return new SinglePlayerViewModel(repository);
  }
}
