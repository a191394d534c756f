package com.quavara.zereqa.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the two map contributions for SavedVideosViewModel. The private constructor keeps it from
 * being instantiated.
 */
public final class SavedVideosViewModel_HiltModules {
  private SavedVideosViewModel_HiltModules() {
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
    @LazyClassKey(SavedVideosViewModel.class)
    public abstract ViewModel binds(SavedVideosViewModel vm);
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
    @LazyClassKey(SavedVideosViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
