/*
 * Registers SinglePlayerViewModel with Hilt through two modules tied by one class key.
 * BindsModule, in the view-model component, places the concrete view model in the view-model map
 * as a ViewModel. KeyModule, in the activity-retained component, lists the key in the key set.
 */
package com.quavara.zereqa.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SinglePlayerViewModel_HiltModules {
  private SinglePlayerViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SinglePlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SinglePlayerViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SinglePlayerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean is a fixed marker; only the class key, which must match the binding, is
      // significant.
      return true;
    }
  }
}
