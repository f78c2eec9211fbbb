/*
 * Second half of PermissionRequester. The intent's extra carries the permissions and onCreate asks
 * for them once. The result is folded into one granted flag, which picks the method of the shared
 * pending callback that runs before the activity closes.
 */
package com.melnerex.everlastingmemory.perms;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Invisible screen that shows the system permission request for PermissionRequester and hands the
 * answer to its pending callback.
 */
public class PermissionActivity extends Activity {
  static final String EXTRA_PERMISSIONS = "permissions";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Skipped on recreation so the system request is not shown twice; the answer is still
    // delivered to the new instance.
    if (savedInstanceState == null) {
      requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An empty result, as when the request is cancelled, counts as denied; otherwise every entry
    // must be granted.
    boolean granted = grantResults.length > 0;
    for (int result : grantResults) {
      granted &= result == PackageManager.PERMISSION_GRANTED;
    }

    PermissionRequester.Callback callback = PermissionRequester.pending;
    // Cleared before the call, so the callback can start a new request without that request being
    // erased afterwards.
    PermissionRequester.pending = null;
    if (callback != null) {
      if (granted) {
        callback.onGranted();
      } else {
        callback.onDenied();
      }
    }
    // Finishes whatever the answer, including when no callback is pending.
    finish();
  }
}
