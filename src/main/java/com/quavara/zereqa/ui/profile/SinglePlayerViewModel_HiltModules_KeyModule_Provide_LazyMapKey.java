/*
 * Key-set counterpart of the binding's name holder; both must equal the view model's fully
 * qualified name.
 */
package com.quavara.zereqa.ui.profile;

public final class SinglePlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SinglePlayerViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quavara.zereqa.ui.profile.SinglePlayerViewModel";
}
