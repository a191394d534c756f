/*
 * Builds SeriesDetailViewModel from one YouTubeRepository provider. create stores the provider,
 * get() reads it on every call, and newInstance forwards the repository to the constructor, so
 * each get() returns a new instance.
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
public final class SeriesDetailViewModel_Factory implements Factory<SeriesDetailViewModel> {
  private final Provider<YouTubeRepository> repositoryProvider;

  private SeriesDetailViewModel_Factory(Provider<YouTubeRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SeriesDetailViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SeriesDetailViewModel_Factory create(
      Provider<YouTubeRepository> repositoryProvider) {
    return new SeriesDetailViewModel_Factory(repositoryProvider);
  }

  // Static entry point that needs no provider; it passes the given repository straight to the
  // constructor.
  public static SeriesDetailViewModel newInstance(YouTubeRepository repository) {
    return new SeriesDetailViewModel(repository);
  }
}
