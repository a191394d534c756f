/*
 * Registers SeriesDetailViewModel with Hilt using one class key in two components. BindsModule, in
 * the view-model component, maps the key to the concrete view model as a ViewModel. KeyModule, in
 * the activity-retained component, records the key in the key set.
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

public final class SeriesDetailViewModel_HiltModules {
  private SeriesDetailViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SeriesDetailViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SeriesDetailViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SeriesDetailViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Presence marker only; its key must name the same class as the binding above.
      return true;
    }
  }
}
