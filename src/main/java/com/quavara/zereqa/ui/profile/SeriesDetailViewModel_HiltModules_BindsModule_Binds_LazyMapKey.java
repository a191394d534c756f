/*
 * Class-name string for the binding's lazy key; it must equal SeriesDetailViewModel's fully
 * qualified name.
 */
package com.quavara.zereqa.ui.profile;

public final class SeriesDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SeriesDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.quavara.zereqa.ui.profile.SeriesDetailViewModel";
}
