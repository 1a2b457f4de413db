package com.selnelor.landscape.firephotoframes.v1

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Rect
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's own ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription (Android 16), which the
 * Android 15 jar lacks, so WallpaperManager cannot even load; this one (named in robolectric.properties) keeps the
 * wallpaper that setBitmap sets.
 */
@Implements(WallpaperManager::class)
class ShadowWallpaper {
    var bitmap: Bitmap? = null

    @Implementation
    protected fun setBitmap(fullImage: Bitmap?, visibleCropHint: Rect?, allowBackup: Boolean, which: Int): Int {
        bitmap = fullImage
        return 1
    }
}
