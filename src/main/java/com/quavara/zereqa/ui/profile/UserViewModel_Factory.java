/*
 * Builds UserViewModel from providers of an auth repository, a user repository and an Android
 * Context. create stores the three providers. Every get() reads each provider and passes the
 * values to newInstance, which forwards them unchanged to the constructor.
 */
package com.quavara.zereqa.ui.profile;

import android.content.Context;

import com.quavara.zereqa.domain.repository.AuthRepository;
import com.quavara.zereqa.domain.repository.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserViewModel_Factory implements Factory<UserViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> contextProvider;

  private UserViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserViewModel get() {
    // Providers are read afresh on each call, so repeated calls yield separate view models. Which
    // Context arrives depends entirely on the provider bound to this factory.
    return newInstance(authRepositoryProvider.get(), userRepositoryProvider.get(), contextProvider.get());
  }

  public static UserViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    return new UserViewModel_Factory(authRepositoryProvider, userRepositoryProvider, contextProvider);
  }

  // Static so the view model can be built without providers. The parameter order must match
  // UserViewModel's constructor.
  public static UserViewModel newInstance(AuthRepository authRepository,
      UserRepository userRepository, Context context) {
    return new UserViewModel(authRepository, userRepository, context);
  }
}
