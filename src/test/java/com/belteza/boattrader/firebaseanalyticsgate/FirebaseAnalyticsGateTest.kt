/*
 * Builds FirebaseAnalyticsGate with recording fakes for the analytics toggle, the
 * default-parameter setter, the timeout scheduler, the last-attributed-touch-data fetcher and the
 * clock, then fires the captured listener and timeout by hand. The tests check that open() turns
 * collection off and fetches with the default window. They also check that the first answer,
 * whether data, error or timeout, turns collection back on once, and that the touch data becomes
 * UTM default parameters.
 */
package com.belteza.boattrader.firebaseanalyticsgate

import android.os.Bundle
import io.branch.referral.BranchError
import io.branch.referral.ServerRequestGetLATD
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FirebaseAnalyticsGateTest {
  private val toggles = mutableListOf<Boolean>()
  private val defaults = mutableListOf<Bundle>()
  /**
   * Each gate() overwrites these captures, so after a second gate is built they hold that gate's
   * listener and timeout only.
   */
  private var listener: ServerRequestGetLATD.BranchLastAttributedTouchDataListener? = null
  private var windowDays = 0
  private var timeout: (() -> Unit)? = null
  /**
   * Fake clock read by the gate. The test moves it from 1000 to 7000 to get an elapsed time of
   * 6000 ms.
   */
  private var now = 1_000L

  private fun gate() =
    FirebaseAnalyticsGate(
      RuntimeEnvironment.getApplication(),
      analyticsToggle = { toggles += it },
      defaultEventParametersSetter = { defaults += it },
      timeoutScheduler = { _, action -> timeout = action },
      latdFetcher = { days, l -> windowDays = days; listener = l },
      clock = { now },
    )

  @Test
  fun openTurnsCollectionOffAndUtmAnswerReleasesOnce() {
    val gate = gate()
    gate.open()
    assertEquals(listOf(false), toggles)
    assertEquals(FirebaseAnalyticsGate.DEFAULT_LATD_ATTRIBUTION_WINDOW_DAYS, windowDays)
    now = 7_000L
    // ~channel maps to utm_source and ~campaign to utm_campaign. With no medium in the data,
    // utm_medium is left null in the bundle.
    val latd = """{"last_attributed_touch_data":{"data":{"~channel":"mail","~campaign":"spring"}}}"""
    listener!!.onDataFetched(JSONObject(latd), null)
    assertEquals("mail", defaults.single().getString("utm_source"))
    assertEquals("spring", defaults.single().getString("utm_campaign"))
    assertNull(defaults.single().getString("utm_medium"))
    // Clock at the answer minus clock at open(): 7000 - 1000 = 6000.
    assertEquals(6_000L, gate.lastElapsedMs)
    // After the data answer, neither the timeout nor a manual release adds to toggles, so release
    // happens only once.
    timeout!!()
    gate.releaseManually()
    assertEquals(listOf(false, true), toggles)
  }

  @Test
  fun errorOrTimeoutReleasesWithoutParameters() {
    gate().open()
    listener!!.onDataFetched(null, BranchError("failed", BranchError.ERR_BRANCH_NO_CONNECTIVITY))
    val timedOut = gate()
    timedOut.open()
    timeout!!()
    assertTrue(timedOut.isReleased)
    // Each of the two gates adds false on open and true on its single release: the error answer
    // releases the first gate and the timeout releases the second.
    assertEquals(listOf(false, true, false, true), toggles)
    assertTrue(defaults.isEmpty())
  }

  @Test
  fun moduleReleasesTheCurrentGateOnlyOnce() {
    val gate = gate()
    gate.open()
    // Built with a null context. The isReleased check shows that releaseGate acts on the gate
    // opened above, and the toggles show that a second call does nothing.
    val module = FirebaseAnalyticsGateModule(null)
    module.releaseGate()
    module.releaseGate()
    assertTrue(gate.isReleased)
    assertEquals(listOf(false, true), toggles)
  }
}
