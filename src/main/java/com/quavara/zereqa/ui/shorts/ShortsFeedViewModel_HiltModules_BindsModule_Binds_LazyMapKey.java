/*
 * Names the lazy map key for BindsModule's ShortsFeedViewModel binding, and references that type.
 */
package com.quavara.zereqa.ui.shorts;

public final class ShortsFeedViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.quavara.zereqa.ui.shorts.ShortsFeedViewModel";

  static ShortsFeedViewModel keepFieldType;
}
