/*
 * Checks the permissions and, when any are missing, adds a headless PermissionFragment that asks
 * the system and receives the answer. When every permission is already held, request goes straight
 * to onGranted. Otherwise the permission list travels in the fragment's arguments, while the
 * callback, snack view and rationale travel on its fields. On denial the fragment removes itself
 * and shows a tappable rationale bar, and tapping it calls request again with the same values.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

// Asks for runtime permissions and calls back once they are granted. No activity handles the request
// result, so a headless fragment added to the asking activity receives it.
object PermissionHelper {

    interface PermissionCallback {
        fun onGranted()
    }

    private val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private val CAMERA = arrayOf(Manifest.permission.CAMERA)

    // everything the app needs, asked once at start-up
    fun requestPermissions(activity: Activity, callback: PermissionCallback) {
        // The two arrays are joined into one request for three permissions. No view or rationale
        // is given, so a denial shows nothing and the callback is never called.
        request(activity, STORAGE + CAMERA, null, null, callback)
    }

    fun requestStoragePermission(activity: Activity, snackView: View, rationale: String, callback: PermissionCallback) {
        request(activity, STORAGE, snackView, rationale, callback)
    }

    fun requestCameraPermission(activity: Activity, snackView: View, rationale: String, callback: PermissionCallback) {
        request(activity, CAMERA, snackView, rationale, callback)
    }

    private fun request(activity: Activity, permissions: Array<String>, snackView: View?, rationale: String?, callback: PermissionCallback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted()
            return
        }
        val fragment = PermissionFragment()
        val args = Bundle()
        args.putStringArray(KEY_PERMISSIONS, permissions)
        fragment.arguments = args
        fragment.callback = callback
        fragment.snackView = snackView
        fragment.rationale = rationale
        // The fragment is added without a container, so it has no view. commitAllowingStateLoss
        // lets the transaction go through even after the activity has saved its state.
        activity.fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
    }

    private fun isGranted(activity: Activity, permissions: Array<String>): Boolean {
        // Below Android M permissions are granted at install time, so the check reports them as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        return permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }

    // a Snackbar-like bar with the rationale on the given view; tapping it asks again
    private fun showRationale(snackView: View?, rationale: String?, retry: () -> Unit) {
        // The bar is shown only when snackView is a ViewGroup and a rationale exists; otherwise a
        // denial ends without any further call.
        val parent = snackView as? ViewGroup ?: return
        if (rationale == null) return
        val bar = TextView(parent.context)
        bar.text = rationale
        bar.setTextColor(Color.WHITE)
        bar.setBackgroundColor(Color.DKGRAY)
        bar.setPadding(24, 24, 24, 24)
        bar.setOnClickListener {
            parent.removeView(bar)
            retry()
        }
        parent.addView(bar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private const val TAG = "permission_request"
    private const val KEY_PERMISSIONS = "permissions"
    private const val REQUEST_CODE = 42

    class PermissionFragment : Fragment() {
        /**
         * These fields are set by request before the commit. They are plain fields rather than
         * arguments, so a recreated fragment does not get them back.
         */
        var callback: PermissionCallback? = null
        var snackView: View? = null
        var rationale: String? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // savedInstanceState is null only on first creation, so a recreated fragment does not
            // ask again.
            if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arguments.getStringArray(KEY_PERMISSIONS), REQUEST_CODE)
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val host = activity
            // Results carrying another request code, or arriving after the fragment has left its
            // activity, are ignored.
            if (requestCode != REQUEST_CODE || host == null) return
            // The fragment is removed before the outcome is handled, whether the permissions were
            // granted or denied.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // An empty grantResults, as when the request was interrupted, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                callback?.onGranted()
            } else {
                val permissionsAsked = arguments.getStringArray(KEY_PERMISSIONS)!!
                val cb = callback ?: return
                // The retry runs the whole request again, including the granted check, so
                // permissions granted in the meantime go straight to onGranted.
                showRationale(snackView, rationale) { request(host, permissionsAsked, snackView, rationale, cb) }
            }
        }
    }
}
