/*
 * A loading listener for paint icons whose start, completion and failure handlers all do nothing.
 * The placeholder drawables in PaintAdapter's display options are all the feedback the icon gets.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class PaintLoadListener : SimpleImageLoadingListener() {
    override fun onLoadingStarted(imageUri: String, view: View) {
        /*
            Empty method, do nothing
         */
    }

    override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {


    }

    override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
        /*
            Empty method, do nothing
         */
    }


}
