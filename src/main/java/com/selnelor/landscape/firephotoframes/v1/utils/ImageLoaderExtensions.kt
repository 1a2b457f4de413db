/*
 * Adds ImageLoader overloads that take a trailing cacheOnDisk flag. Each one passes the caller's
 * options, or defaultDisplayOptions when none are given, through withDiskCache, which replaces
 * only the disk-cache setting. It then calls the library's matching method with the rebuilt
 * options.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.graphics.Bitmap
import android.widget.ImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener

// The app's image loader calls pass a trailing Boolean: whether the image is kept in the disk cache.

// the options used where a call gives none (also the loader's default, set by AppController)
val defaultDisplayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(false)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build()

/**
 * cloneFrom copies every setting, so memory caching, EXIF handling and ARGB_8888 carry over. A new
 * DisplayImageOptions is built on each call, and the options passed in are left unmodified.
 */
private fun withDiskCache(options: DisplayImageOptions?, cacheOnDisk: Boolean): DisplayImageOptions {
    return DisplayImageOptions.Builder().cloneFrom(options ?: defaultDisplayOptions).cacheOnDisk(cacheOnDisk).build()
}

fun ImageLoader.displayImage(uri: String?, imageView: ImageView?, options: DisplayImageOptions?, listener: ImageLoadingListener?,
                             progressListener: ImageLoadingProgressListener?, cacheOnDisk: Boolean) {
    displayImage(uri, imageView, withDiskCache(options, cacheOnDisk), listener, progressListener)
}

fun ImageLoader.loadImage(uri: String?, targetImageSize: ImageSize?, options: DisplayImageOptions?, listener: ImageLoadingListener?,
                          cacheOnDisk: Boolean) {
    loadImage(uri, targetImageSize, withDiskCache(options, cacheOnDisk), listener)
}

fun ImageLoader.loadImage(uri: String?, options: DisplayImageOptions?, listener: ImageLoadingListener?, cacheOnDisk: Boolean) {
    loadImage(uri, withDiskCache(options, cacheOnDisk), listener)
}

/**
 * Blocks the calling thread until the image is loaded, using defaultDisplayOptions with the
 * disk-cache flag applied.
 */
fun ImageLoader.loadImageSync(uri: String?, cacheOnDisk: Boolean): Bitmap? {
    return loadImageSync(uri, withDiskCache(null, cacheOnDisk))
}
