/*
 * Drives one border item's progress bar during its thumbnail load. PhotoBorderAdapter hides the
 * bar before the request, this listener shows it when loading starts, and it hides it again on
 * failure or completion. It acts on the stored holder, not on the view passed in.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class PhotoBorderLoadListener(private val holder: PhotoBorderAdapter.PhotoBorderViewHolder) : SimpleImageLoadingListener() {


    override fun onLoadingStarted(imageUri: String, view: View) {
        holder.progressBar.setVisibility(View.VISIBLE)
    }

    override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
        holder.progressBar.setVisibility(View.GONE)
    }

    override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {

        holder.progressBar.setVisibility(View.GONE)
    }


}
