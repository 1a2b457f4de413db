/*
 * Sets a loaded sticker thumbnail on its holder only when the holder's tag still equals the loaded
 * URI, so a recycled row ignores late results for its old item. Start and failure do nothing.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

class StickerImageListener(private val holder: StickerAdapter.StickerViewHolder):SimpleImageLoadingListener(){

    override fun onLoadingStarted(imageUri: String?, view: View?) {
    }

    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap?) {
        // A mismatch means the holder was rebound, and setting the bitmap would show the wrong
        // sticker.
        if (holder.imageView.tag == imageUri)
            holder.imageView.setImageBitmap(loadedImage)
    }

    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {

    }
}
