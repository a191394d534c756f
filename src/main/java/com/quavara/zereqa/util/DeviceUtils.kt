/*
 * Reads the device's ANDROID_ID from secure settings, with the lint check on hardware identifiers
 * suppressed for that one method.
 */
package com.quavara.zereqa.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtils {
    /**
     * The device's ANDROID_ID, or null where the system has none.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
