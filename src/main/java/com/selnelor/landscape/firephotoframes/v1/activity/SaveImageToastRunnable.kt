/*
 * Runnable that, when run, shows the save_image string as a short toast in the activity it holds.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.app.Activity
import android.widget.Toast
import com.selnelor.landscape.firephotoframes.v1.R

internal class SaveImageToastRunnable(private val activity: Activity) : Runnable {

    override fun run() {
        Toast.makeText(activity, activity.resources.getString(R.string.save_image), Toast.LENGTH_SHORT).show()
    }
}
