package com.selnelor.landscape.firephotoframes.v1.utils

import android.graphics.Bitmap
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

// Loads an image (url or assets:// path) through Universal Image Loader; the result reaches the listener
object ImageDownloadHelper {

    // callers pass the disk-cache flag by position or, as the download fragments do, named isAssetBitmap
    fun loadImage(url: String?, listener: ImageLoadingListener?, cacheOnDisk: Boolean = false, isAssetBitmap: Boolean = cacheOnDisk) {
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
