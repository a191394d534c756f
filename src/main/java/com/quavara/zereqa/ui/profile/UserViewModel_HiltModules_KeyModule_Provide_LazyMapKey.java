/*
 * Key-set name holder; it must match the binding holder and UserViewModel's real class name.
 */
package com.quavara.zereqa.ui.profile;

public final class UserViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UserViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quavara.zereqa.ui.profile.UserViewModel";
}
