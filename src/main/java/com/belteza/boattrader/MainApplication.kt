/*
 * Sets up the application process for React Native: the host hands the bridge three packages,
 * including this app's own and the profiling library's. onCreate then starts third-party services
 * before any JavaScript runs.
 */
package com.belteza.boattrader

import android.app.Application
import com.belteza.boattrader.firebaseanalyticsgate.FirebaseAnalyticsGate
import com.belteza.reactnativetmx.RNTMXProfilingPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import io.branch.referral.Branch

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
    object : DefaultReactNativeHost(this) {
      override fun getPackages(): List<ReactPackage> =
        listOf(AndroidNotificationSettingsPackage(), BoatTraderPackage(), RNTMXProfilingPackage())

      // With developer support off, React Native loads the bundled JavaScript rather than
      // connecting to a development server.
      override fun getUseDeveloperSupport(): Boolean = false
    }

  override fun onCreate() {
    super.onCreate()
    // The gate's default attribution fetch reads Branch.getInstance(), so Branch comes up first.
    Branch.getAutoInstance(this)
    FirebaseAnalyticsGate(this).open()
  }
}
