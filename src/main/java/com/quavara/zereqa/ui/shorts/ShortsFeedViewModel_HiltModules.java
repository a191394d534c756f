/*
 * Registers ShortsFeedViewModel with Hilt in two places, keyed by the same class. KeyModule puts
 * the class key into a key set in the activity-retained component. BindsModule maps that key to
 * the injected ViewModel instance in the ViewModel component.
 */
package com.quavara.zereqa.ui.shorts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShortsFeedViewModel_HiltModules {
  private ShortsFeedViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ShortsFeedViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the entry's key carries meaning here; the value is always true.
      return true;
    }
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShortsFeedViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ShortsFeedViewModel vm);
  }
}
