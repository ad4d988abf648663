/*
 * Drives the permission-request activity under Robolectric and checks what it publishes on
 * PermissionRequestChannel for a given request id. request() launches the activity, can pre-grant
 * POST_NOTIFICATIONS, and answers any permission prompt with a denial. resultOf() subscribes to
 * the channel before it launches, so the published result cannot go out before anyone listens.
 */
package com.amplifyframework.pushnotifications.pinpoint.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsRequestActivityTest {
  private fun request(id: String?, granted: Boolean): PermissionsRequestActivity {
    val app = RuntimeEnvironment.getApplication()
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    val intent = Intent(app, PermissionsRequestActivity::class.java)
    if (id != null) intent.putExtra("com.amplifyframework.permissions.requestId", id)
    val activity = Robolectric.buildActivity(PermissionsRequestActivity::class.java, intent).setup().get()
    // Robolectric does not answer permission prompts itself. When the activity asked for a
    // permission, its captured request code and permissions are fed back as a denial, which gives
    // NotGranted in the first test.
    shadowOf(activity).lastRequestedPermission?.let {
      activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    }
    return activity
  }

  private fun resultOf(id: String, granted: Boolean): PermissionRequestResult = runBlocking {
    // UNDISPATCHED runs the coroutine up to its suspension inside first(), so the listener is in
    // place before request() starts the activity. With the default start it would only run at
    // await(), after the activity had already finished.
    val result = async(start = CoroutineStart.UNDISPATCHED) { PermissionRequestChannel.listen(id).first() }
    assertTrue(request(id, granted).isFinishing)
    result.await()
  }

  @Test
  fun grantedAndDeniedAreSentForTheRequestId() {
    assertEquals(PermissionRequestResult.NotGranted(false), resultOf("denied", granted = false))
    assertEquals(PermissionRequestResult.Granted, resultOf("granted", granted = true))
  }

  @Test
  fun withoutRequestIdItFinishesAtOnce() {
    val activity = request(null, granted = false)
    assertTrue(activity.isFinishing)
    // Null means the activity finished without ever asking for a permission.
    assertEquals(null, shadowOf(activity).lastRequestedPermission)
  }
}
