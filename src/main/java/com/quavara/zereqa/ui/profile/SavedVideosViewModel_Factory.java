/*
 * Builds SavedVideosViewModel from a single YouTubeRepository provider. create stores the
 * provider, and get() reads it on every call and hands the repository to newInstance, so each call
 * returns a new view model.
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
public final class SavedVideosViewModel_Factory implements Factory<SavedVideosViewModel> {
  private final Provider<YouTubeRepository> repositoryProvider;

  private SavedVideosViewModel_Factory(Provider<YouTubeRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SavedVideosViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static SavedVideosViewModel_Factory create(Provider<YouTubeRepository> repositoryProvider) {
    return new SavedVideosViewModel_Factory(repositoryProvider);
  }

  // Callable without any provider when a repository is already at hand.
  public static SavedVideosViewModel newInstance(YouTubeRepository repository) {
    return new SavedVideosViewModel(repository);
  }
}
