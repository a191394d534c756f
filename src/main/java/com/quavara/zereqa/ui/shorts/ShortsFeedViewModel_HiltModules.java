package com.quavara.zereqa.ui.shorts;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShortsFeedViewModel_HiltModules {
  private ShortsFeedViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts the view model's class into the key set; the value is always true, so only the key
     * carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ShortsFeedViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ShortsFeedViewModel.class)
    public abstract ViewModel binds(ShortsFeedViewModel vm);
  }
}
