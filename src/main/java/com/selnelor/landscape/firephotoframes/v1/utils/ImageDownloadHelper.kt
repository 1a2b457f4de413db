package com.selnelor.landscape.firephotoframes.v1.utils

import android.graphics.Bitmap
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

// Loads an image (url or assets:// path) through Universal Image Loader; the result reaches the listener
object ImageDownloadHelper {

    // isAssetBitmap: whether the image is kept in the disk cache (the download fragments pass it by name)
    fun loadImage(url: String?, listener: ImageLoadingListener?, isAssetBitmap: Boolean = false) {
        ImageLoader.getInstance().loadImage(url, defaultDisplayOptions, listener, isAssetBitmap)
    }

    // the shape frames and masks: loaded whole, unblurred
    fun getSquarishNonBlurredBitmap(url: String?, listener: ImageLoadingListener?, cacheOnDisk: Boolean) {
        loadImage(url, listener, cacheOnDisk)
    }

    // ShapeBlurActivity's names for the selected photo and its square (BitmapUtils holds them)
    fun getSelectedBitmap(): Bitmap? = BitmapUtils.bitmap

    fun loadSelectedImage(bitmap: Bitmap?) {
        BitmapUtils.bitmap = bitmap
    }

    fun getSquareBitmap(bitmap: Bitmap, size: Int): Bitmap = BitmapUtils.toSquare(bitmap, size)
}
