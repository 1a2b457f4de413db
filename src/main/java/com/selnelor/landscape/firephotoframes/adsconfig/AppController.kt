/*
 * Sets up process-wide state when the app starts. It stores the Application in a static field for
 * getInstance, configures the shared Universal Image Loader, starts the StartApp SDK and loads the
 * bundled asset lists. The order inside onCreate matters: instance is assigned first, so
 * getInstance already works for everything onCreate calls afterwards.
 */
package com.selnelor.landscape.firephotoframes.adsconfig

import android.app.Application
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.utils.defaultDisplayOptions
import com.startapp.android.publish.adsCommon.StartAppSDK

class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        initImageLoader()
        StartAppSDK.init(this, STARTAPP_APP_ID, false)
        // lists the bundled stickers, frames, shapes, overlays, paints and effect categories
        AssetLoader.loadAll()
    }

    private fun initImageLoader() {
        val config = ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayOptions)
                .threadPoolSize(3)
                .build()
        // The loader is a process-wide singleton, and it must be initialised before any
        // displayImage or loadImage call, including the extension overloads in
        // ImageLoaderExtensions.
        ImageLoader.getInstance().init(config)
    }

    companion object {
        private const val STARTAPP_APP_ID = "200000000"

        // the album folder under Pictures
        val folderName: String = "Fire Photo Frames"

        /**
         * This is lateinit, so reading it through getInstance before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: AppController

        fun getInstance(): AppController {
            return instance
        }
    }
}
