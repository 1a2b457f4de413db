package com.selnelor.landscape.firephotoframes.v1.utils

import android.content.Context
import android.os.Environment
import com.selnelor.landscape.firephotoframes.adsconfig.AppController
import java.io.File
import java.util.Locale

object FileUtils {

    // a new picture file in the album folder, or null when that folder cannot be made
    fun getSaveFile(context: Context): File? {
        val folder = getFolder(context, AppController.folderName) ?: return null
        return File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
    }

    // the folder of that name in the public pictures folder, created if missing
    fun getFolder(context: Context, name: String): File? {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name)
        if (!folder.exists() && !folder.mkdirs()) {
            return null
        }
        return folder
    }

    fun formatSize(bytes: Int): String {
        if (bytes < 1024) {
            return "$bytes B"
        }
        val kb = bytes / 1024.0
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb)
        }
        return String.format(Locale.US, "%.1f MB", kb / 1024.0)
    }

    // the cached apps-hub answer
    fun getStoreAdDataFile(context: Context): File {
        return File(context.filesDir, "store_ad_data.json")
    }

    // the cached house-ads answer
    fun getHomeAdDataFile(context: Context): File {
        return File(context.filesDir, "home_ad_data.json")
    }

    fun writeToFile(file: File, text: String?) {
        file.writeText(text ?: "")
    }

    // the downloaded fonts
    fun getTypefacesFolder(context: Context): File {
        val folder = File(context.filesDir, "typefaces")
        folder.mkdirs()
        return folder
    }
}
