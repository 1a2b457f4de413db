/*
 * Builds and shows a two-button AlertDialog and reports the outcome to one AlertDialogListener:
 * onPositive or onNegative for the buttons, and onNeutral when the dialog is cancelled.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.app.AlertDialog
import android.content.Context

class AlertDialogHelper(private val context: Context) {

    fun showWithNegative(title: String, message: String, positive: String, negative: String, cancelable: Boolean, listener: AlertDialogListener) {
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive) { dialog, _ ->
                    dialog.dismiss()
                    // Each button handler dismisses the dialog before calling the listener.
                    // Dismissing is not cancelling, so a button press never also triggers
                    // onNeutral.
                    listener.onPositive()
                }
                .setNegativeButton(negative) { dialog, _ ->
                    dialog.dismiss()
                    listener.onNegative()
                }
                // closed without a choice
                .setOnCancelListener { listener.onNeutral() }
                .show()
    }

    interface AlertDialogListener {
        fun onPositive()
        fun onNegative()
        fun onNeutral()
    }
}
