/*
 * Connects React Native to the ThreatMetrix SDK: initialize configures the shared TMXProfiling
 * instance once, then profileDevice profiles a session, and each settles its JS promise with null
 * or a coded rejection.
 */
package com.belteza.reactnativetmx

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.lexisnexisrisk.threatmetrix.TMXConfig
import com.lexisnexisrisk.threatmetrix.TMXProfiling
import com.lexisnexisrisk.threatmetrix.TMXStatusCode

class RNTMXProfilingModule(reactContext: ReactApplicationContext) :
  NativeRNTMXProfilingSpec(reactContext) {

  /**
   * Set only after init succeeds, so a failed initialize can be retried; later calls resolve at
   * once and ignore the new arguments.
   */
  private var configured = false

  override fun initialize(orgId: String, fpServer: String, promise: Promise) {
    if (configured) {
      promise.resolve(null)
      return
    }

    try {
      val config =
        TMXConfig()
          .setOrgId(orgId)
          .setFPServer(fpServer)
          .setContext(reactApplicationContext)

      TMXProfiling.getInstance().init(config)
      configured = true
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject("tmx_init_error", e.message ?: e.toString(), e)
    }
  }

  override fun profileDevice(sessionId: String, promise: Promise) {
    try {
      // The promise is settled from the SDK callback: TMX_OK resolves it, and any other status
      // rejects it with that status in the message.
      TMXProfiling.getInstance().profile(sessionId) { result ->
        if (result.status == TMXStatusCode.TMX_OK) {
          promise.resolve(null)
        } else {
          promise.reject("tmx_profile_error", "Profiling failed with status: ${result.status}", null as Throwable?)
        }
      }
    } catch (e: Exception) {
      // Catches only exceptions thrown while starting the profile call.
      promise.reject("tmx_profile_error", e.message ?: e.toString(), e)
    }
  }

  companion object {
    const val NAME = "RNTMXProfiling"
  }
}
