/*
 * Supplies KeyModule's boolean through Dagger's Factory interface. The create method returns one
 * shared instance held by InstanceHolder, and get delegates to the module method.
 */
package com.quavara.zereqa.ui.shorts;

import dagger.internal.Factory;

public final class ShortsFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShortsFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShortsFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, when create first touches this holder class.
   */
  private static final class InstanceHolder {
    static final ShortsFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShortsFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
