// A stand-in for AdMob's InitializationStatus. The stand-in has no mediation adapters, so it
// carries nothing.
package com.google.android.gms.ads.initialization

class InitializationStatus internal constructor()
