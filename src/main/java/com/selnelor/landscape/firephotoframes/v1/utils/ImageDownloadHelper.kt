package com.selnelor.landscape.firephotoframes.v1.utils

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

// Loads an image (url or assets:// path) through Universal Image Loader; the result reaches the listener
object ImageDownloadHelper {

    // cacheOnDisk: whether the image is kept in the disk cache (the download fragments pass it by name)
    fun loadImage(url: String?, listener: ImageLoadingListener?, cacheOnDisk: Boolean = false) {
        ImageLoader.getInstance().loadImage(url, defaultDisplayOptions, listener, cacheOnDisk)
    }
}
