/*
 * Completion listener ShapeAdapter passes when it requests a frame image; a finished load triggers
 * no action here.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class FrameThumbLoadListener : SimpleImageLoadingListener() {
    override fun onLoadingComplete(imageUri: String?, view: View?, bitmap: Bitmap?) {

    }

}
