package com.selnelor.landscape.firephotoframes.v1.jobs

import android.app.Activity
import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.adsconfig.AppController
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.ShadowWallpaper
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ImageViewActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ViewAlbumActivity
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ShareHelper
import com.selnelor.landscape.firephotoframes.v1.views.ScrollableChild
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.text.DateFormat

// The album (list, empty state), the viewer and its shares, wallpaper, share, delete one, delete several
@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val photo: File by lazy {
        tmp.newFile("photo.png").also { f ->
            FileOutputStream(f).use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
    private val driver by lazy { AppDriver(photo) }

    @After
    fun close() = driver.close()

    // an editor's save: BitmapUtils.saveBitmap from an activity that is a ShareHelper.SaveCallback
    class Saver : Activity(), ShareHelper.SaveCallback {
        var saved: String? = null
        override fun onImageSaved(activity: Activity, imgFilePath: String, saveFlag: Boolean, requestCode: Int, isShowStartApp: Boolean) {
            saved = imgFilePath
        }
    }

    private fun save(): File {
        driver.app // the media store stand-in is registered
        val saver = Robolectric.buildActivity(Saver::class.java).setup().get()
        BitmapUtils.saveBitmap(saver, FileUtils.getSaveFile(saver)!!, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), false, 104, false)
        val end = System.currentTimeMillis() + 5000
        while (saver.saved == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        Thread.sleep(5) // the next save gets another name and a later date
        return File(saver.saved!!)
    }

    private fun openAlbum(): ViewAlbumActivity =
        driver.start(ViewAlbumActivity::class.java, Intent(driver.app, ViewAlbumActivity::class.java).putExtra("isShowStartApp", true))

    private fun titles(): List<String> {
        val list = driver.activity.findViewById<RecyclerView>(R.id.image_recyclerview)
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.list_item_image_title).text.toString() }
    }

    private fun title() = driver.activity.actionBar!!.title.toString()

    private fun rows(): Int = driver.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }

    // the picture in the share the app sent out last (through the system's chooser)
    private fun shared(): Intent {
        val chooser = driver.outside.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun sharedPicture(): Uri? = shared().getParcelableExtra(Intent.EXTRA_STREAM)

    // The home's My Album (through the ad gate) lists the saved pictures, newest first, with title, size and date
    @Test
    fun albumFromHomeListsSavedPicturesNewestFirst() {
        val older = save()
        val newer = save()
        AdManager.adType = 1 // as the app starts (the gate's counter outlives a test; other values show house ads first)
        driver.launch()
        driver.click("btnMyAlbum")
        assertTrue(driver.activity is ViewAlbumActivity)
        assertEquals(listOf(newer.nameWithoutExtension, older.nameWithoutExtension), titles())
        assertEquals(FileUtils.formatSize(newer.length().toInt()), (driver.find("list_item_image_size#0") as TextView).text)
        val taken = driver.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("datetaken"), "_data=?", arrayOf(newer.path), null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        assertEquals(DateFormat.getDateInstance().format(taken), (driver.find("list_item_image_date#0") as TextView).text)
        assertNotNull((driver.find("squareImageView#1") as ImageView).drawable)
        driver.find("text:Select")
    }

    // An empty album offers to pick a photo, which is cropped and opened in the editor
    @Test
    fun emptyAlbumLeadsToPickCropAndEditor() {
        BitmapUtils.bitmap = null
        val album = openAlbum()
        assertEquals(emptyList<String>(), titles())
        driver.click("relNoImage")
        assertTrue(driver.activity is ImageEditingActivity)
        assertTrue(album.isFinishing)
        assertEquals(64, BitmapUtils.bitmap!!.width)
    }

    // The viewer pages through the album and shares the picture shown; a missing app gets a toast; the page shown
    // outlives the viewer being made anew; a pinch zooms and a drag pans the picture
    @Test
    fun viewerPagesAndSharesTheShownPicture() {
        val older = save()
        val newer = save()
        openAlbum()
        tap(driver.find("viewClick#0"))
        assertTrue(driver.activity is ImageViewActivity)
        driver.click("imgWhatsApp")
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast())
        shadowOf(driver.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        driver.click("imgWhatsApp")
        assertEquals("com.whatsapp", shared().`package`)
        assertEquals(Uri.fromFile(newer), sharedPicture())

        val pager = driver.find("view_pager_album") as ViewPager
        val instrumentation = ShadowInstrumentation.getInstrumentation() // the user leaves the app and comes back
        instrumentation.callActivityOnPause(driver.activity)
        instrumentation.callActivityOnResume(driver.activity)
        driver.settle()
        assertEquals(0, pager.currentItem)
        swipeLeft(pager)
        assertEquals(1, pager.currentItem)
        driver.click("imgShare")
        assertEquals(Uri.fromFile(older), sharedPicture())
        driver.recreate() // made anew from its saved state, the viewer keeps the page shown
        assertEquals(1, (driver.find("view_pager_album") as ViewPager).currentItem)

        // a pinch zooms the picture in; when the first finger lifts, the other one pans it on from where it is
        val picture = pictureIn(driver.find("view_pager_album") as ViewGroup)
        fingers(picture, MotionEvent.ACTION_DOWN, 200f, 300f)
        fingers(picture, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f, 300f, 280f, 300f)
        for (d in 1..8) fingers(picture, MotionEvent.ACTION_MOVE, 200f - 20 * d, 300f, 280f + 20 * d, 300f)
        assertTrue(picture.scaleX > 2f)
        fingers(picture, MotionEvent.ACTION_POINTER_UP, 40f, 300f, 440f, 300f)
        val before = picture.translationX
        fingers(picture, MotionEvent.ACTION_MOVE, 440f, 300f, id = 1)
        fingers(picture, MotionEvent.ACTION_MOVE, 420f, 300f, id = 1)
        assertEquals(before - 20f, picture.translationX, 0.5f)
        driver.click("back")
        assertTrue(driver.activity is ViewAlbumActivity)
    }

    private fun pictureIn(group: ViewGroup): ScrollableChild =
        (0 until group.childCount).map { group.getChildAt(it) }.firstNotNullOf { it as? ScrollableChild ?: (it as? ViewGroup)?.let { g -> pictureIn(g) } }

    // fingers (x, y pairs) at once; the first one's pointer id is given
    private fun fingers(view: View, action: Int, vararg points: Float, id: Int = 0) {
        val count = points.size / 2
        val props = Array(count) { MotionEvent.PointerProperties().apply { this.id = id + it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    private fun swipeLeft(pager: ViewPager) {
        val y = pager.height / 2f
        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.width * 0.8f, y, 0))
        for (x in listOf(0.7f, 0.5f, 0.3f, 0.2f)) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pager.width * x, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, pager.width * 0.2f, y, 0))
        driver.settle()
    }

    private fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        driver.settle()
    }

    // A card's "Set as Wallpaper" asks, then sets the picture as the wallpaper
    @Test
    fun setPictureAsWallpaper() {
        save()
        openAlbum()
        driver.click("menu:list_item_video_toolbar#0/action_set_wallpaper")
        driver.click("text:Yes")
        val wallpaper = Shadow.extract<ShadowWallpaper>(WallpaperManager.getInstance(driver.app)).bitmap
        assertEquals(40, wallpaper!!.width)
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast())
    }

    // A card's "Share" sends the picture to any app
    @Test
    fun sharePictureFromCard() {
        val older = save()
        save()
        openAlbum()
        driver.click("menu:list_item_video_toolbar#1/action_share")
        assertEquals(Uri.fromFile(older), sharedPicture())
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://play.google.com/store/apps/details?id=" + driver.app.packageName))
    }

    // A card's "Delete" asks, then deletes the file and its media store row; the last one leaves the empty state
    @Test
    fun deleteOnePicture() {
        val older = save()
        val newer = save()
        openAlbum()
        driver.click("menu:list_item_video_toolbar#0/action_delete")
        driver.find("text:Are you sure you want to delete the selected image(s)?")
        driver.click("text:CANCEL")
        assertTrue(newer.exists())
        driver.click("text:Select")
        tap(driver.find("viewClick#1")) // the card's own delete deletes its picture only, whatever else is selected
        driver.click("menu:list_item_video_toolbar#0/action_delete")
        driver.click("text:DELETE")
        assertFalse(newer.exists())
        assertTrue(older.exists())
        assertEquals(1, rows())
        assertEquals(listOf(older.nameWithoutExtension), titles())
        driver.click("menu:list_item_video_toolbar#0/action_delete")
        driver.click("text:DELETE")
        assertFalse(older.exists())
        assertEquals(emptyList<String>(), titles())
        driver.find("relNoImage")
    }

    // Select, tap some cards (or Select All), then the delete button deletes them all
    @Test
    fun selectSeveralOrAllAndDelete() {
        val first = save()
        val second = save()
        val third = save()
        openAlbum()
        driver.click("text:Select")
        tap(driver.find("viewClick#0")) // a tap on a picture selects it (and does not open it)
        tap(driver.find("viewClick#1"))
        assertEquals(" 2 / 3 ", title())
        assertTrue(driver.activity is ViewAlbumActivity)
        driver.click("imgDelete")
        driver.click("text:DELETE")
        assertFalse(third.exists() || second.exists())
        assertEquals(listOf(first.nameWithoutExtension), titles())
        assertEquals("Albums", title())

        driver.click("text:Select")
        driver.click("text:Select All")
        assertEquals(" 1 / 1 ", title())
        driver.click("imgDelete")
        driver.click("text:DELETE")
        assertEquals(0, rows())
        driver.find("relNoImage")
    }

    // the media scanner's row for a picture file, with the date the picture was taken
    private fun scanned(file: File, taken: Long): File {
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val row = ContentValues()
        row.put(MediaStore.Images.Media.DATA, file.path)
        row.put(MediaStore.Images.Media.TITLE, file.nameWithoutExtension)
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken)
        row.put(MediaStore.Images.Media.SIZE, file.length())
        driver.app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)
        return file
    }

    // Album rules: only pictures of the album folder whose file still exists, ordered by the date taken (not the name)
    @Test
    fun albumListsOnlyExistingPicturesOfItsFolderByDateTaken() {
        val saved = save()
        val gone = save()
        assertTrue(gone.delete())
        val folder = FileUtils.getFolder(driver.app, AppController.folderName)!!
        val old = scanned(File(folder, "ZZZ_old.jpg"), 1000L)
        scanned(File(folder.parentFile, "Other/IMG_other.jpg"), System.currentTimeMillis())
        openAlbum()
        assertEquals(listOf(saved.nameWithoutExtension, old.nameWithoutExtension), titles())
    }

    // Select rules: Cancel, back, a tap beside the cards, or deselecting the last card leaves selecting; nothing is deleted
    @Test
    fun selectingIsLeftByCancelBackOrLastDeselect() {
        save()
        save()
        val album = openAlbum()
        for (leave in listOf("text:Cancel", "back", "rel_main", "list_item_image_title#0")) {
            driver.click("text:Select")
            driver.click("list_item_image_title#0")
            assertEquals(" 1 / 2 ", title())
            driver.find("imgDelete")
            driver.click(leave)
            assertEquals("Albums", title())
            assertEquals(View.GONE, driver.activity.findViewById<View>(R.id.imgDelete).visibility)
            assertFalse(driver.activity.isFinishing)
        }
        assertEquals(2, titles().size)
        driver.click("back")
        assertTrue(album.isFinishing)
    }
}
