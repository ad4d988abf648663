/*
 * Requests the POST_NOTIFICATIONS permission for the request id carried in the launching intent,
 * sends the outcome through PermissionRequestChannel under that id, then closes without a
 * transition.
 */
package com.amplifyframework.pushnotifications.pinpoint.permissions

import android.Manifest
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission

/**
 * Activity to request runtime POST_NOTIFICATIONS permission.
 */
public class PermissionsRequestActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestId = intent.extras?.getString("com.amplifyframework.permissions.requestId")
        if (requestId != null) {
            launchPermissionRequest(requestId)
        } else {
            // Without an id there is no receiver for a result, so the activity closes at once.
            finishWithNoAnimation()
        }
    }

    private fun launchPermissionRequest(requestId: String) {
        val resultCallback = ActivityResultCallback { isGranted: Boolean ->
            val result = if (isGranted) {
                PermissionRequestResult.Granted
            } else {
                // The rationale flag is read only after a denial and travels inside NotGranted.
                val shouldShowRationale =
                    shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                PermissionRequestResult.NotGranted(shouldShowRationale)
            }
            PermissionRequestChannel.send(requestId, result)
            finishWithNoAnimation()
        }
        // Registration happens during onCreate, before the activity starts, as the AndroidX result
        // API requires.
        registerForActivityResult(
            RequestPermission(),
            resultCallback
        ).launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun finishWithNoAnimation() {
        finish()
        // Passing zero for both resources suppresses the enter and exit animations.
        overridePendingTransition(0, 0)
    }
}
