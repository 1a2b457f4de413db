package com.selnelor.landscape.firephotoframes.v1.jobs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ImageViewActivity
import com.selnelor.landscape.firephotoframes.v1.dao.OverlayDao
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.xiaopo.flying.sticker.StickerView
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

// The photo editor opened on a picked photo, its content tools, and the save
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Lazy, because the TemporaryFolder rule makes its folder only when the test starts, after the
     * class has been built.
     */
    private val photoFile: File by lazy {
        // PNG is lossless, so the quality of 100 changes nothing and the file holds photo() pixel
        // for pixel.
        tmp.newFile("photo.png").also { f -> FileOutputStream(f).use { photo().compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }
    private val driver by lazy { AppDriver(photoFile) }

    @After
    fun close() = driver.close()

    // Home, Photo Editor, pick, crop: the editor shows the photo
    @Test
    fun photoEditorOpensOnThePickedPhoto() {
        driver.launch()
        driver.click("btnPhotoEditor")
        assertTrue(driver.activity is ImageEditingActivity)
        val shown = picture(driver)
        assertEquals(320, shown.width)
        assertEquals(240, shown.height)
        // Colours are compared within 3 per channel; at (100, 50) the photo is rgb(79, 53, 128).
        assertSameColour(photo().getPixel(100, 50), shown.getPixel(100, 50))
    }

    // A frame from the strip is drawn over the picture
    @Test
    fun frameGoesOnThePicture() = assertToolChangesEdge("btnFrames")

    // A photo border from the strip is drawn round the photo
    @Test
    fun photoBorderGoesOnThePicture() = assertToolChangesEdge("btnPhotoBorder")

    // A background border from the strip goes behind the photo, which shrinks into it
    @Test
    fun backgroundBorderGoesBehindThePhoto() = assertToolChangesEdge("btnBgBorder")

    // A sticker is added, dragged and faded; a tap on empty space leaves no sticker to fade (and hides the bar)
    @Test
    fun stickerIsAddedMovedAndFaded() {
        val editor = openEditor(driver)
        driver.click("btnSticker")
        driver.click("imageView")
        val stickers = editor.findViewById<StickerView>(R.id.stickerView)
        val sticker = stickers.handlingSticker
        assertNotNull(sticker)
        // The sticker's centre in its own coordinates, mapped through its matrix into the view's.
        val at = floatArrayOf(sticker.width / 2f, sticker.height / 2f).also { sticker.matrix.mapPoints(it) }
        touch(stickers, at[0], at[1], at[0] + 30, at[1] + 20)
        val moved = floatArrayOf(sticker.width / 2f, sticker.height / 2f).also { sticker.matrix.mapPoints(it) }
        // Half a pixel of tolerance for float rounding in the matrix.
        assertEquals(at[0] + 30, moved[0], 0.5f)
        assertEquals(at[1] + 20, moved[1], 0.5f)

        (driver.find("seekStickerAlpha") as DiscreteSeekBar).progress = 100
        // The bar's progress reaches the drawable's alpha unchanged.
        assertEquals(100, sticker.drawable.alpha)

        // The corner at (2, 2) holds no sticker.
        touch(stickers, 2f, 2f, 2f, 2f)
        assertNull(stickers.handlingSticker)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.layStickerAlpha).visibility)
    }

    // An overlay covers the picture; its bar sets how much it shows; one whose image does not load changes nothing
    @Test
    fun overlayIsLaidOnWithItsAlpha() {
        // Id 9, with an image that does not load; it is listed after AssetLoader.overlays, so it
        // sits at index overlays.size.
        OverlayDao().insertOverlay(driver.app, 9, "http://content.frames.example/none.png")
        val editor = openEditor(driver)
        driver.click("btnOverlay")
        driver.click("imageView")
        val overlay = editor.findViewById<ImageView>(R.id.imgOverlay)
        val laid = overlay.drawable
        assertNotNull(laid)
        driver.click("imageView#" + AssetLoader.overlays.size)
        // assertSame: the failed load leaves the very drawable of the first overlay.
        assertSame(laid, overlay.drawable)
        (driver.find("seekOverlayAlpha") as SeekBar).progress = 51
        // Progress over 255 gives the alpha: 51 / 255 = 0.2.
        assertEquals(0.2f, overlay.alpha, 0.001f)
    }

    // With a paint chosen, the finger stamps its brush images on the paint layer
    @Test
    fun paintStampsBrushesWhereTheFingerGoes() {
        val editor = openEditor(driver)
        driver.click("btnPaint")
        driver.click("imageView")
        val canvas = editor.findViewById<View>(R.id.stickerView)
        // A stroke across the middle, from a quarter to three quarters of the width.
        touch(canvas, canvas.width / 4f, canvas.height / 2f, canvas.width * 3 / 4f, canvas.height / 2f)
        val paint = (editor.findViewById<ImageView>(R.id.imgPaint).drawable as BitmapDrawable).bitmap
        assertTrue(Color.alpha(paint.getPixel(paint.width / 4, paint.height / 2)) > 0)
        assertTrue(Color.alpha(paint.getPixel(paint.width * 3 / 4, paint.height / 2)) > 0)
        // Row 2 lies far above the stroke, so it stays clear.
        assertEquals(0, Color.alpha(paint.getPixel(paint.width / 2, 2)))
    }

    // The font strip lists the default font, the three bundled ones (each in its own typeface), then the downloaded font files
    @Test
    fun fontStripListsTheFonts() {
        val editor = openEditor(driver)
        // Written before the strip opens, so the list reads it; the file is listed by name and
        // place, not by its bytes.
        File(FileUtils.getTypefacesFolder(editor), "downloaded.ttf").writeText("font")
        driver.click("btnFont")
        val strip = editor.findViewById<RecyclerView>(R.id.recyclerViewTools)
        // 5 = the default + 3 bundled + this file.
        assertEquals(5, strip.adapter!!.itemCount)
        // A text of narrow and wide letters measures differently for each typeface; only the first
        // four are measured, as the written file is no real font.
        val widths = (0 until 4).map { i ->
            Paint().apply { textSize = 40f; typeface = strip.getChildAt(i).findViewById<TextView>(R.id.textView).typeface }.measureText("iiiiiMMMMM")
        }
        assertEquals(4, widths.toSet().size)
    }

    // Save writes the edited picture, opens it in the viewer and puts it in the album (media store)
    @Test
    fun saveShowsTheEditedPictureAndAddsItToTheAlbum() {
        openEditor(driver)
        driver.click("btnFrames")
        driver.click("imageView")
        val edited = picture(driver)
        driver.click("btnSave")
        val viewer = driver.activity as ImageViewActivity
        assertTrue(viewer.intent.getBooleanExtra("fromPhotoFrames", false))
        val path = viewer.intent.getStringExtra("imgFilePath")!!
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast())
        val saved = android.graphics.BitmapFactory.decodeFile(path)
        assertEquals(edited.width, saved.width)
        assertSameColour(edited.getPixel(2, 2), saved.getPixel(2, 2))
        driver.app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(path, it.getString(0))
        }
    }

    private fun assertToolChangesEdge(tool: String) {
        openEditor(driver)
        // Pixel (3, 3) sits near the edge, where frames and borders draw.
        val before = picture(driver).getPixel(3, 3)
        driver.click(tool)
        // The strip starts with 2 items before anything is downloaded.
        assertEquals(2, (driver.find("recyclerViewTools") as RecyclerView).adapter!!.itemCount)
        driver.click("imageView")
        assertChanged(before, picture(driver).getPixel(3, 3))
    }

    companion object {
        // a 320x240 photo whose every pixel differs from its neighbours and from its mirror image
        fun photo(): Bitmap {
            val bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
            // Integer division keeps channels below 255: x = 100 gives 100*255/320 = 79, and y =
            // 50 gives 50*255/240 = 53.
            for (x in 0 until 320) for (y in 0 until 240) bmp.setPixel(x, y, Color.rgb(x * 255 / 320, y * 255 / 240, 128))
            return bmp
        }

        fun openEditor(driver: AppDriver): ImageEditingActivity {
            // Set before start, so the editor opens on this photo.
            BitmapUtils.bitmap = photo()
            return driver.start(ImageEditingActivity::class.java)
        }

        // the picture the editor shows
        fun picture(driver: AppDriver): Bitmap = (driver.activity.findViewById<ImageView>(R.id.imgPhoto).drawable as BitmapDrawable).bitmap

        // a finger put down at (x1, y1) and moved to (x2, y2), in the view's coordinates
        fun touch(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
            // One downTime for all three events makes them a single gesture; the event times step
            // by 10 ms.
            val t = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0))
            // Runs the work the touches posted before the caller asserts.
            android.os.Looper.getMainLooper().let { org.robolectric.Shadows.shadowOf(it).idle() }
        }

        fun assertChanged(before: Int, after: Int) {
            // Shifts 0, 8, 16 and 24 are blue, green, red and alpha; a move of more than 8 in any
            // one of them counts as a change.
            assertTrue(intArrayOf(0, 8, 16, 24).any { Math.abs((before shr it and 0xff) - (after shr it and 0xff)) > 8 })
        }

        fun assertSameColour(expected: Int, actual: Int) {
            // Alpha is not compared; 3 per channel allows for rounding.
            for (shift in intArrayOf(0, 8, 16)) assertEquals((expected shr shift and 0xff).toFloat(), (actual shr shift and 0xff).toFloat(), 3f)
        }

    }
}
