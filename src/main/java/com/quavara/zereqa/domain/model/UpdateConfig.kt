/*
 * Immutable record of update settings in which every property has a default, so an instance built
 * with no arguments still has a complete set.
 */
package com.quavara.zereqa.domain.model

data class UpdateConfig(
    val latestVersionCode: Int = 1,
    val latestVersionName: String = "1.0",
    val apkUrl: String = "https://updates.example/updates/",
    val releaseNotes: String = "",
    val updateEnabled: Boolean = false,
    val forceUpdate: Boolean = false,
    val minSupportedVersionCode: Int = 1,
    val playStorePackageId: String = "com.quavara.zereqa",
    val playStoreUrl: String = ""
)
