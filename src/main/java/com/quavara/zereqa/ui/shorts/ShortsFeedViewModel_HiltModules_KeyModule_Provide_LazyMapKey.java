/*
 * Names the lazy map key for KeyModule's key-set entry, and references ShortsFeedViewModel's type.
 */
package com.quavara.zereqa.ui.shorts;

public final class ShortsFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.quavara.zereqa.ui.shorts.ShortsFeedViewModel";

  static ShortsFeedViewModel keepFieldType;
}
