package com.selnelor.landscape.firephotoframes.v1.utils

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.provider.MediaStore
import android.widget.Toast
import com.selnelor.landscape.firephotoframes.v1.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.WeakHashMap

object BitmapUtils {
    // the photo the user picked, shared by the start screen, the album and the editors
    var bitmap: Bitmap? = null

    // centre square of the picture, scaled to size x size
    fun toSquare(src: Bitmap, size: Int): Bitmap {
        val side = Math.min(src.width, src.height)
        val left = (src.width - side) / 2
        val top = (src.height - side) / 2
        val square = Bitmap.createBitmap(src, left, top, side, side)
        return Bitmap.createScaledBitmap(square, size, size, true)
    }

    // fits the picture into w x h, keeping its proportions
    fun resizeBitmap(src: Bitmap, w: Int, h: Int): Bitmap? {
        val scale = Math.min(w.toFloat() / src.width, h.toFloat() / src.height)
        return scaled(src, scale)
    }

    // scales the picture so that its longer side is maxSide
    fun scaleBitmap(src: Bitmap, maxSide: Int): Bitmap? {
        val scale = maxSide.toFloat() / Math.max(src.width, src.height)
        return scaled(src, scale)
    }

    private fun scaled(src: Bitmap, scale: Float): Bitmap {
        val width = Math.max(1, Math.round(src.width * scale))
        val height = Math.max(1, Math.round(src.height * scale))
        return Bitmap.createScaledBitmap(src, width, height, true)
    }

    // a copy of the picture drawn with the given alpha (0..255)
    fun applyOpacity(src: Bitmap, alpha: Int): Bitmap {
        val result = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.alpha = alpha
        Canvas(result).drawBitmap(src, 0f, 0f, paint)
        fadedFrom[result] = src
        return result
    }

    // the photo each applyOpacity copy was made from (applyMask shows it whole inside the shape)
    private val fadedFrom = WeakHashMap<Bitmap, Bitmap>()

    // the photo cut to the shape (the mask's opaque part, stretched to the picture): whole inside the shape,
    // and outside it as faded as applyOpacity made src (ShapeFragment's opacity 1..255: how much of the rest shows)
    fun applyMask(src: Bitmap, mask: Bitmap?): Bitmap {
        val result = src.copy(Bitmap.Config.ARGB_8888, true)
        if (mask != null) {
            val inside = Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(inside)
            canvas.drawBitmap(mask, null, Rect(0, 0, result.width, result.height), Paint(Paint.FILTER_BITMAP_FLAG))
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(fadedFrom[src] ?: src, 0f, 0f, paint)
            Canvas(result).drawBitmap(inside, 0f, 0f, null)
        }
        return result
    }

    // writes the picture off the UI thread, adds it to the media store as the media scanner would,
    // then hands the path to the activity (a ShareHelper.SaveCallback) on the UI thread
    fun saveBitmap(activity: Activity, file: File, bitmap: Bitmap, flag: Boolean, requestCode: Int, showStartApp: Boolean) {
        Thread(Runnable {
            try {
                val png = file.name.endsWith(".png", true)
                FileOutputStream(file).use { out ->
                    bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, out)
                }
                val now = System.currentTimeMillis()
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                values.put(MediaStore.Images.Media.TITLE, file.nameWithoutExtension)
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000)
                values.put(MediaStore.Images.Media.DATE_TAKEN, now)
                values.put(MediaStore.Images.Media.MIME_TYPE, if (png) "image/png" else "image/jpeg")
                values.put(MediaStore.Images.Media.SIZE, file.length())
                activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                activity.runOnUiThread {
                    (activity as ShareHelper.SaveCallback).onImageSaved(activity, file.absolutePath, flag, requestCode, showStartApp)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                activity.runOnUiThread {
                    Toast.makeText(activity, activity.resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }

    fun deleteFolder(dir: File) {
        dir.deleteRecursively()
    }
}
