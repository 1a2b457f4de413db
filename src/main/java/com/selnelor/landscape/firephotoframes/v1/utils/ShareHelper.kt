/*
 * Declares only a callback interface that reports a saved image's path and its flags.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.app.Activity

object ShareHelper {

    interface SaveCallback {
        fun onImageSaved(activity: Activity, imgFilePath: String, saveFlag: Boolean, requestCode: Int, isShowStartApp: Boolean)
    }
}
