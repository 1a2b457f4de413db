/*
 * Shows a non-cancelable message dialog with a single OK button, which dismisses it and then calls
 * listener.onPositive.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.app.Activity
import android.app.AlertDialog

// Tells that something (e.g. "Shapes ") could not be fetched
object NoDataDialog {

    fun show(activity: Activity, title: String, listener: AlertDialogHelper.AlertDialogListener) {
        AlertDialog.Builder(activity)
                .setMessage(title + "not available")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                    // This dialog never calls onNegative or onNeutral.
                    listener.onPositive()
                }
                .show()
    }
}
