/*
 * Application entry point that Hilt makes the root of dependency injection for the app.
 */
package com.quavara.zereqa

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ZereqaApp : Hilt_ZereqaApp()
