package com.selnelor.landscape.firephotoframes.v1.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.activity.ViewAlbumActivity
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ShareHelper
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    private val driver = AppDriver(log = true)

    @After
    fun close() = driver.close()

    // saves a picture as the editors do: BitmapUtils.saveBitmap from an activity that is a SaveCallback
    class Saver : Activity(), ShareHelper.SaveCallback {
        var saved: String? = null
        override fun onImageSaved(activity: Activity, imgFilePath: String, saveFlag: Boolean, requestCode: Int, isShowStartApp: Boolean) {
            saved = imgFilePath
        }
    }

    private fun save(color: Int): File {
        val saver = Robolectric.buildActivity(Saver::class.java).setup().get()
        val file = FileUtils.getSaveFile(saver)!!
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        BitmapUtils.saveBitmap(saver, file, bitmap, false, 104, false)
        val end = System.currentTimeMillis() + 5000
        while (saver.saved == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        Thread.sleep(5)
        return File(saver.saved!!)
    }

    private fun openAlbum(): ViewAlbumActivity =
        driver.start(ViewAlbumActivity::class.java, Intent(driver.app, ViewAlbumActivity::class.java).putExtra("isShowStartApp", false))

    @Test
    fun explore() {
        val a = save(0xFFFF0000.toInt())
        val b = save(0xFF00FF00.toInt())
        println("saved $a $b")
        openAlbum()
        print(driver.screen())
    }
}
