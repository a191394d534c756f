package com.quavara.zereqa.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map contributions for SinglePlayerViewModel. The private constructor keeps it from
 * being instantiated.
 */
public final class SinglePlayerViewModel_HiltModules {
  private SinglePlayerViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under a lazy class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SinglePlayerViewModel.class)
    public abstract ViewModel binds(SinglePlayerViewModel vm);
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
    @LazyClassKey(SinglePlayerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
