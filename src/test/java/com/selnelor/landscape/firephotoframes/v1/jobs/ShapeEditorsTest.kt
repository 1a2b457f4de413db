package com.selnelor.landscape.firephotoframes.v1.jobs

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.FirstActivity
import com.selnelor.landscape.firephotoframes.v1.activity.FullScreenAdActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ImageViewActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ShapeBlurActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ShapeBwActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ViewAlbumActivity
import com.selnelor.landscape.firephotoframes.v1.dao.BlurShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.BwShapeDao
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.adsconfig.AppController
import com.selnelor.landscape.firephotoframes.v1.views.MaskImageView
import org.junit.After
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

// The shape blur editor and the black-and-white shape editor, started from the home screen with a picked and
// cropped photo. The photo has red and blue stripes: inside the shape they stay sharp (pure red and pure blue),
// outside they are blurred into purple (blur) or drawn grey (black and white).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapeEditorsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Lazy, so the photo is written inside this test's temporary folder.
     */
    private val photo by lazy { stripes() }
    /**
     * Read only when the driver is first used, so a test can point it elsewhere before that.
     */
    private var dataDir = File("stubs/server-data")
    private val driver by lazy { AppDriver(photo, dataDir) }

    @After
    fun close() = driver.close()

    private fun stripes(): File {
        val bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        // Stripes are 8 pixels wide, red at x 0..7, blue at 8..15 and so on, so any 24-pixel run
        // covers at least one of each.
        for (x in 0 until 320) for (y in 0 until 240) bmp.setPixel(x, y, if (x / 8 % 2 == 0) Color.RED else Color.BLUE)
        val file = tmp.newFile("stripes.png")
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Loose bounds allow for softened edges; a red-blue mix such as purple fails both.
     */
    private fun red(p: Int) = Color.red(p) > 180 && Color.blue(p) < 80 && Color.green(p) < 80
    private fun blue(p: Int) = Color.blue(p) > 180 && Color.red(p) < 80 && Color.green(p) < 80
    private fun row(b: Bitmap, x: Int, y: Int) = (x until x + 24).map { b.getPixel(it, y) }

    // the photo shows through (both stripe colours) along 24 pixels from (x, y)
    private fun sharp(b: Bitmap, x: Int, y: Int) = row(b, x, y).let { r -> r.any { red(it) } && r.any { blue(it) } }
    private fun blurred(b: Bitmap, x: Int, y: Int) = row(b, x, y).none { red(it) || blue(it) }
    /**
     * Grey means no channel is more than 23 from the others.
     */
    private fun grey(b: Bitmap, x: Int, y: Int) = row(b, x, y).all { Math.abs(Color.red(it) - Color.blue(it)) < 24 && Math.abs(Color.red(it) - Color.green(it)) < 24 }

    private fun maskView() = driver.activity.findViewById<ViewGroup>(R.id.viewMotion).getChildAt(0) as MaskImageView
    private fun strip() = driver.activity.findViewById<RecyclerView>(R.id.recyclerViewShape).adapter!!.itemCount
    /**
     * null when the grid is absent or hidden.
     */
    private fun grid() = driver.activity.findViewById<RecyclerView>(R.id.shapeRecyclerview)?.takeIf { it.isShown }?.adapter?.itemCount
    private fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
        d.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()
    }

    private fun openEditor(button: String) {
        driver.launch()
        driver.click(button)
        driver.settle()
    }

    // a click; a full-screen house ad that the ad rotation puts before the job is closed
    private fun tap(target: String) {
        driver.click(target)
        if (driver.activity is FullScreenAdActivity) driver.click("imgClose")
    }

    // save, then the viewer shows the saved picture, which is in the album folder and in the media store
    private fun saveAndView(): Bitmap {
        tap("imgSave")
        driver.settle()
        val viewer = driver.activity
        assertTrue(viewer is ImageViewActivity)
        val path = viewer.intent.getStringExtra("imgFilePath")!!
        assertEquals(FileUtils.getFolder(driver.app, AppController.folderName), File(path).parentFile)
        // The saved picture must be the first row the media store returns.
        driver.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(path, it.getString(0))
        }
        return BitmapFactory.decodeFile(path)
    }

    // Photo in the bundled heart over its blurred copy; pick the circle; save; the viewer; the album lists it
    @Test
    fun blurShapeEditorFromHomeToViewer() {
        openEditor("btnBlurShape")
        assertTrue(driver.activity is ShapeBlurActivity)
        assertEquals(3, strip())
        val heart = maskView().capture()!!
        assertTrue(sharp(heart, 150, 160))
        assertTrue(blurred(heart, 4, 8))
        assertTrue(blurred(heart, 150, 36))   // the notch of the heart
        driver.click("imageView#2")
        driver.settle()
        val saved = saveAndView()
        // The extra holds the colour resource id, not a colour value.
        assertEquals(R.color.color_theme_3d_shape, driver.activity.intent.getIntExtra("shareColor", 0))
        assertTrue(sharp(saved, 150, 160))
        assertTrue(sharp(saved, 150, 36))     // inside the circle
        assertTrue(blurred(saved, 4, 8))
        val path = driver.activity.intent.getStringExtra("imgFilePath")
        driver.start(ViewAlbumActivity::class.java, Intent(driver.app, ViewAlbumActivity::class.java).putExtra("isShowStartApp", false))
        assertEquals(listOf(path), ViewAlbumActivity.imageList!!.map { it.path })
    }

    // Photo in colour inside the heart, grey outside; save; the viewer
    @Test
    fun bwShapeEditorFromHomeToViewer() {
        openEditor("btnBWShape")
        assertTrue(driver.activity is ShapeBwActivity)
        assertEquals(3, strip())
        val saved = saveAndView()
        assertEquals(R.color.color_theme_bw_shape, driver.activity.intent.getIntExtra("shareColor", 0))
        assertTrue(sharp(saved, 150, 160))
        assertTrue(grey(saved, 4, 8))
        assertFalse(sharp(saved, 4, 8))
    }

    private fun touch(view: View, action: Int, vararg points: Float) {
        // points holds x,y pairs, one pair for each pointer.
        val count = points.size / 2
        val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1]; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    // the mask follows a pinch (grows around the fingers) and a drag (moves with the finger)
    @Test
    fun maskFollowsPinchAndDrag() {
        openEditor("btnBlurShape")
        val view = maskView()
        assertTrue(blurred(view.capture()!!, 150, 8))
        touch(view, MotionEvent.ACTION_DOWN, 120f, 160f)
        // Pointer index 1 goes in the action bits, so this is the second finger going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120f, 160f, 200f, 160f)
        // The fingers go from 80 to 160 apart, which scales the mask by 2.
        touch(view, MotionEvent.ACTION_MOVE, 80f, 160f, 240f, 160f)
        touch(view, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80f, 160f, 240f, 160f)
        touch(view, MotionEvent.ACTION_UP, 80f, 160f)
        assertTrue(sharp(view.capture()!!, 150, 8))   // the heart, twice as big, reaches the top
        touch(view, MotionEvent.ACTION_DOWN, 160f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 160f, 250f)
        touch(view, MotionEvent.ACTION_UP, 160f, 250f)
        val moved = view.capture()!!
        // The drag goes from y 100 to y 250, which moves the mask 150 down.
        assertTrue(blurred(moved, 150, 8))            // moved 150 down: its notch is at the top again
        assertTrue(sharp(moved, 150, 300))
    }

    // More: the server's shapes in a grid; a picked one is stored, listed in the strip, and not offered again
    @Test
    fun moreShapesAreStoredThenListed() {
        // The same flow runs for both editors, each checked against its own DAO.
        for ((button, stored) in listOf("btnBlurShape" to { BlurShapeDao().loadBlurShapes(driver.app) }, "btnBWShape" to { BwShapeDao().loadBwShapes(driver.app) })) {
            openEditor(button)
            assertTrue(sharp(maskView().capture()!!, 40, 60))
            tap("moreShapeView")
            assertEquals(2, grid())
            // the first server shape (after the strip's three): its images download while the progress shows
            generateSequence(driver.find("imageView#3")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            assertTrue(ShadowDialog.getLatestDialog().let { it is ProgressDialog && it.isShowing })
            driver.settle()
            assertEquals(null, grid())
            assertEquals(listOf(101), stored().map { it.id })
            assertTrue(stored()[0].frames.startsWith("http://assets.example/"))
            // Three bundled shapes plus the stored one.
            assertEquals(4, strip())
            assertTrue(blurred(maskView().capture()!!, 40, 60))   // outside the diamond, inside the heart
            tap("moreShapeView")
            // One left, because the picked shape is no longer offered.
            assertEquals(1, grid())
            driver.click("back")               // back closes the grid
            assertEquals(null, grid())
            assertEquals(null, dialogText())
        }
    }

    // no network: More says so, Save saves without an ad; an empty or broken answer, or no server: "not available"
    @Test
    fun moreShapesWithoutNetworkOrData() {
        // A copy of its own, because the answer file is rewritten below.
        dataDir = tmp.newFolder("server-data").also { File("stubs/server-data").copyRecursively(it) }
        val answer = File(dataDir, "api.example/api/public/" + "com.selnelor.landscape.firephotoframes.v1/BlurShape")
        openEditor("btnBlurShape")
        // An empty list, a missing key and non-JSON must all give the same dialog.
        for (body in listOf("{\"BlurShape\":[]}", "{}", "<html>oops")) {
            answer.writeText(body)
            tap("moreShapeView")
            assertEquals("Shapes not available", dialogText())
            driver.click("text:OK")
        }
        driver.server.stop()
        // A port taken from a socket that is then closed, so connections through this proxy fail.
        System.setProperty("http.proxyPort", java.net.ServerSocket(0).use { it.localPort }.toString())
        System.setProperty("http.proxyHost", "127.0.0.1")
        tap("moreShapeView")
        assertEquals("Shapes not available", dialogText())
        driver.click("text:OK")
        val cm = driver.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        // click, not tap: no house ad is expected in front of the toast.
        driver.click("moreShapeView")
        assertEquals(driver.app.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast())
        assertEquals(null, grid())
        saveAndView()
    }

    // a stored shape whose images no longer load leaves the shape as it was; with no house ad to show, Save saves all the same
    @Test
    fun brokenShapeAndSaveWithoutHouseAd() {
        val none = "http://assets.example/none.png"
        // Id 7 with an image address that cannot be loaded.
        BlurShapeDao().insertBlurShape(driver.app, 7, none, none, none)
        BwShapeDao().insertBwShape(driver.app, 7, none, none, none)
        for (button in listOf("btnBlurShape", "btnBWShape")) {
            openEditor(button)
            driver.click("imageView#3")
            assertFalse(driver.activity.findViewById<View>(R.id.progressBar).isShown)
            assertTrue(sharp(maskView().capture()!!, 150, 160))   // the heart still
            driver.click("imgSave")                               // an editor's first save comes after an interstitial
            driver.click("back")
            AdHelper.fullScreenAd = null
            // With no house ad and this ad type, Save goes straight to the viewer.
            AdManager.adType = 3
            driver.click("imgSave")
            assertTrue(button, driver.activity is ImageViewActivity)
        }
    }

    // without a photo the editor says so; picking one (the gallery for blur, the camera for black and white) and cropping shows it
    @Test
    fun emptyEditorPicksAPhoto() {
        for ((cls, item) in listOf(ShapeBlurActivity::class.java to "item:1", ShapeBwActivity::class.java to "item:0")) {
            // Clearing the shared bitmap makes the editor start without a photo.
            BitmapUtils.bitmap = null
            driver.settle()
            driver.start(cls)
            driver.settle()
            assertEquals(0, driver.activity.findViewById<ViewGroup>(R.id.viewMotion).childCount)
            driver.click("relNoImage")
            driver.click(item)
            driver.settle()
            assertTrue(cls.isInstance(driver.activity))
            assertFalse(driver.activity.findViewById<View>(R.id.relNoImage).isShown)
            assertFalse(driver.activity.findViewById<View>(R.id.progressBar).isShown)
            assertTrue(sharp(maskView().capture()!!, 150, 160))
            assertTrue(!sharp(maskView().capture()!!, 4, 8))
        }
    }

    // back asks before leaving: No stays, Yes goes back home
    @Test
    fun backAsksBeforeLeaving() {
        openEditor("btnBWShape")
        driver.click("back")
        assertEquals("Do You Wants to Quite Current Page Editor?", dialogText())
        driver.click("text:No")
        assertTrue(driver.activity is ShapeBwActivity)
        driver.click("back")
        driver.click("text:Yes")
        assertTrue(driver.activity is FirstActivity)
    }
}
