/*
 * Names the lazy map key for KeyModule's AuthViewModel key-set entry.
 */
package com.quavara.zereqa.ui.viewmodel;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.quavara.zereqa.ui.viewmodel.AuthViewModel";

  static AuthViewModel keepFieldType;
}
