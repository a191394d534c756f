package com.quavara.zereqa.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map contributions for AdminDashboardViewModel. The private constructor keeps it
 * from being instantiated.
 */
public final class AdminDashboardViewModel_HiltModules {
  private AdminDashboardViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map, keyed lazily by class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AdminDashboardViewModel.class)
    public abstract ViewModel binds(AdminDashboardViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class key with the value true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AdminDashboardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
