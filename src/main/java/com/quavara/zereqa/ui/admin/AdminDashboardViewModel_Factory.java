/*
 * Builds AdminDashboardViewModel instances from three repository providers. create stores the
 * providers, and each later get() reads every provider and passes the values, in auth, user,
 * YouTube order, to newInstance, which calls the constructor directly.
 */
package com.quavara.zereqa.ui.admin;

import com.quavara.zereqa.domain.repository.AuthRepository;
import com.quavara.zereqa.domain.repository.UserRepository;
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
public final class AdminDashboardViewModel_Factory implements Factory<AdminDashboardViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<YouTubeRepository> youtubeRepositoryProvider;

  private AdminDashboardViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<YouTubeRepository> youtubeRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.youtubeRepositoryProvider = youtubeRepositoryProvider;
  }

  @Override
  public AdminDashboardViewModel get() {
    // The providers are read on every call rather than at creation. Each get() therefore yields a
    // new view model built from whatever instances the providers return at that moment.
    return newInstance(authRepositoryProvider.get(), userRepositoryProvider.get(), youtubeRepositoryProvider.get());
  }

  public static AdminDashboardViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<YouTubeRepository> youtubeRepositoryProvider) {
    return new AdminDashboardViewModel_Factory(authRepositoryProvider, userRepositoryProvider, youtubeRepositoryProvider);
  }

  // Static, so the constructor can be called without providers. The argument order must match the
  // view model's constructor.
  public static AdminDashboardViewModel newInstance(AuthRepository authRepository,
      UserRepository userRepository, YouTubeRepository youtubeRepository) {
    return new AdminDashboardViewModel(authRepository, userRepository, youtubeRepository);
  }
}
