/*
 * Makes RNTMXProfilingModule reachable from JavaScript; MainApplication registers this package,
 * and each createNativeModules call builds a new module bound to the bridge's context.
 */
package com.belteza.reactnativetmx

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Registers the library's only module, RNTMXProfiling, and no view managers. */
class RNTMXProfilingPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(RNTMXProfilingModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
