/*
 * Names the lazy map key for BindsModule's AuthViewModel binding and references that type.
 */
package com.quavara.zereqa.ui.viewmodel;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.quavara.zereqa.ui.viewmodel.AuthViewModel";

  static AuthViewModel keepFieldType;
}
