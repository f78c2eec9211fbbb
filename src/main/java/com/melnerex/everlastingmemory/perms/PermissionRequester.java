/*
 * Entry point for permission checks. request checks each permission itself and, when all are held,
 * answers at once through the main looper. Otherwise it stores the callback in the static pending
 * slot and starts PermissionActivity, which reads that slot when the system answers.
 */
package com.melnerex.everlastingmemory.perms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Asks for runtime permissions from any context, the application's included: the missing ones are
 * requested by a PermissionActivity started for it. The answer reaches the callback on the main
 * thread, after the caller has returned.
 */
public final class PermissionRequester {

  /**
   * What to do with the answer: onGranted when every permission is granted, onDenied otherwise.
   */
  public abstract static class Callback {
    /**
     * The defaults only log, so a subclass overrides just the outcome it cares about.
     */
    public void onGranted() {
      Log.v("PermissionRequester", "granted");
    }

    public void onDenied() {
      Log.v("PermissionRequester", "denied");
    }
  }

  /**
   * The request that PermissionActivity is answering; one at a time.
   */
  static Callback pending;

  private PermissionRequester() {
  }

  public static void request(Context context, final Callback callback, String[] permissions) {
    boolean allGranted = true;
    for (String permission : permissions) {
      // Every permission is checked; if any is missing, the whole array is requested.
      allGranted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    if (allGranted) {
      // Posted even when called on the main thread, so the caller always returns before onGranted
      // runs.
      new Handler(Looper.getMainLooper()).post(callback::onGranted);
    } else {
      // Set before the activity starts, so the callback is in place when the answer arrives.
      pending = callback;
      Intent intent = new Intent(context, PermissionActivity.class);
      intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
      // Needed to start an activity from a context that is not itself an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }
}
