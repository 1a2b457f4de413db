package com.selnelor.landscape.firephotoframes.v1.jobs

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.AppDriver
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.dao.BgBorderDao
import com.selnelor.landscape.firephotoframes.v1.jobs.EditorTest.Companion.assertChanged
import com.selnelor.landscape.firephotoframes.v1.jobs.EditorTest.Companion.assertSameColour
import com.selnelor.landscape.firephotoframes.v1.jobs.EditorTest.Companion.openEditor
import com.selnelor.landscape.firephotoframes.v1.jobs.EditorTest.Companion.photo
import com.selnelor.landscape.firephotoframes.v1.jobs.EditorTest.Companion.picture
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import java.io.File

// Shape, downloads, effect and adjustment in the editor; the download grids' error paths
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorToolsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private var started: AppDriver? = null
    /**
     * Lazy and kept in started, so close() shuts whichever driver a test made, this one or one of
     * its own.
     */
    private val driver by lazy { AppDriver().also { started = it } }

    @After
    fun close() {
        started?.close()
    }

    // A shape cuts the photo: whole inside the shape, (at the starting opacity) all but gone outside it
    @Test
    fun shapeCutsThePhoto() {
        openEditor(driver)
        driver.click("btnShape")
        driver.click("row:recyclerViewShape#0")
        val preview = (driver.find("myTouchView1") as ImageView).drawable.let { (it as BitmapDrawable).bitmap }
        assertSameColour(photo().getPixel(160, 120), preview.getPixel(160, 120))
        // Outside the shape the corner is all but transparent.
        assertTrue(Color.alpha(preview.getPixel(2, 2)) < 5)
        driver.click("imgShapeDone")
        // Done puts the cut into the editor's picture.
        assertSameColour(photo().getPixel(160, 120), picture(driver).getPixel(160, 120))
        assertTrue(Color.alpha(picture(driver).getPixel(2, 2)) < 5)
    }

    // Each "More" grid (and the shapes' one) downloads an item into its strip; after a restart the strips
    // still list them, and the server is asked for the rest only
    @Test
    fun downloadedContentIsKeptAndListedAgain() {
        AdManager.adType = 1 // as the app starts (the shapes' gate counter outlives a test; other values show house ads first)
        openEditor(driver)
        // The index counts past the strip's own before image views, and for Sticker and Overlay
        // one more.
        for ((tool, tabs) in listOf("Frames" to 0, "PhotoBorder" to 0, "BgBorder" to 0, "Sticker" to 1, "Overlay" to 1)) {
            driver.click("btn$tool")
            val before = strip().itemCount
            driver.click("btnMore$tool")
            driver.click("imageView#" + (before + tabs))
            assertEquals(tool, before + 1, strip().itemCount)
        }
        driver.click("btnShape")
        driver.click("moreShapeView")
        driver.click("imageView#3")
        assertEquals(4, shapes().itemCount)
        // Finish and settle fully end the editor, so the next one reads the strips anew from what
        // was kept.
        driver.activity.finish()
        driver.settle()
        openEditor(driver)
        // Each count is one more than before the download; frames and both borders start with 2.
        for ((tool, count) in listOf("Frames" to 3, "PhotoBorder" to 3, "BgBorder" to 3, "Sticker" to 4, "Overlay" to 3)) {
            driver.click("btn$tool")
            assertEquals(tool, count, strip().itemCount)
        }
        driver.click("btnShape")
        assertEquals(4, shapes().itemCount)
        driver.click("btnFrames")
        driver.click("btnMoreFrames")
        // The grid now holds only the item not yet downloaded.
        assertEquals(1, (driver.find("stickerRecyclerview") as RecyclerView).adapter!!.itemCount)
    }

    // An effect from a category changes the picture
    @Test
    fun effectChangesThePicture() {
        // AssetLoader, an object, outlives Robolectric's applications: each one's loader lists the effect categories
        // anew, so wait till this one's is done (it lists bg_borders last)
        while (AssetLoader.bgBorders.size < 2) Thread.sleep(10)
        openEditor(driver)
        driver.click("btnEffect")
        driver.click("row:recyclerViewEffect#1")
        driver.click("row:recyclerViewEffectSub#1")
        driver.click("imgEffectDone")
        val shown = picture(driver)
        assertChanged(photo().getPixel(160, 120), shown.getPixel(shown.width / 2, shown.height / 2))
        // Done removes the effect tool from source_fragment.
        assertEquals(0, (driver.find("source_fragment") as ViewGroup).childCount)
    }

    // Flip, then brightness (GPUImage), then exposure (OpenGL) change the picture; a slider value replaces the last one
    @Test
    fun adjustmentsChangeThePicture() {
        openEditor(driver)
        driver.click("btnAdjust")
        driver.click("row:recyclerViewAdjust#0")
        driver.click("row:recyclerViewAdjust#2")
        val bar = driver.find("adjustOpacity") as SeekBar
        // Setting the progress is not a release: the stop callback is called as a lifting finger
        // would, then its work settles.
        val release = { value: Int ->
            bar.progress = value
            shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
            driver.settle()
        }
        release(45)
        // The same value twice must not apply twice.
        release(45)
        release(25)
        val shown = ((driver.find("myTouchView1") as ImageView).drawable as BitmapDrawable).bitmap
        // Flipped, so the right edge at x = 319 is now at x = 0.
        assertSameColour(photo().getPixel(319, 120), shown.getPixel(0, 120))   // flipped, and brightness back in the middle
        release(45)
        driver.click("row:recyclerViewAdjust#6")
        release(30)
        driver.click("imgAdjustDone")
        // editedBitmap is static, so the result of Done is read from the class.
        val edited = ImageEditingActivity.editedBitmap!!
        // the left edge now holds the red right edge, and brighter: blue was 128 all over
        assertTrue(Color.red(edited.getPixel(0, 120)) > 200)
        assertTrue(Color.blue(edited.getPixel(0, 120)) > 180)
        assertSameColour(edited.getPixel(0, 120), picture(driver).getPixel(0, 120))
    }

    // a "More" grid made with its items, made anew by the system without them (after it ended the app's process), goes
    @Test
    fun downloadGridsLeaveWhenRecreated() {
        AdManager.adType = 1
        openEditor(driver)
        for (tool in listOf("Frames", "PhotoBorder", "BgBorder", "Sticker", "Overlay", "Shape")) {
            driver.click("btn$tool")
            driver.click(if (tool == "Shape") "moreShapeView" else "btnMore$tool")
            val shown = (driver.find("source_fragment") as ViewGroup).childCount // the grid (over the shape tool)
            driver.recreate()
            // Once recreated, the grid goes, leaving one child fewer than while it showed.
            assertEquals(tool, shown - 1, (driver.find("source_fragment") as ViewGroup).childCount)
        }
    }

    // a grid's answer that comes once the user has left the editor is shown on the return
    @Test
    fun downloadAnswerAfterLeavingTheEditor() {
        val editor = openEditor(driver)
        driver.click("btnFrames")
        // performClick only, so the grid's answer is left to come while the editor is stopped.
        driver.find("btnMoreFrames").performClick()
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        // Pause, stop and save state, in the order the system uses on leaving; the grid's answer
        // lands in the settle that follows.
        instrumentation.callActivityOnPause(editor)
        instrumentation.callActivityOnStop(editor)
        instrumentation.callActivityOnSaveInstanceState(editor, Bundle())
        driver.settle()
        // Restart, start and resume, as on return.
        instrumentation.callActivityOnRestart(editor)
        instrumentation.callActivityOnStart(editor)
        instrumentation.callActivityOnResume(editor)
        driver.settle()
        // The answer shows after the return, with 2 items in the grid.
        assertEquals(2, (driver.find("stickerRecyclerview") as RecyclerView).adapter!!.itemCount)
    }

    // a grid's item whose download answers once the grid is closed: the editor goes on, the progress goes
    @Test
    fun gridItemAnswerAfterTheGridIsClosed() {
        openEditor(driver)
        for (tool in listOf("Frames", "PhotoBorder", "BgBorder")) {
            driver.click("btn$tool")
            driver.click("btnMore$tool")
            ImageLoader.getInstance().pause() // the download answers only once the grid is closed
            driver.find("row:stickerRecyclerview#0").performClick()
            driver.click("back")
            ImageLoader.getInstance().resume()
            driver.settle()
            // The item's progress dialog is gone, although its grid closed first.
            assertFalse(tool, ShadowDialog.getLatestDialog().isShowing)
        }
    }

    // the download grids: no network, a broken answer, nothing new, an image that does not download
    @Test
    fun downloadsWithoutNetworkOrContent() {
        val data = tmp.newFolder()
        File("stubs/server-data").copyRecursively(data)
        val api = "api/public/com.selnelor.landscape.firephotoframes.v1"
        // Cut-off JSON for frames and an empty list for photo borders: both end in an alert
        // dialog.
        File(data, "frames-server.example/$api/Frames").writeText("{\"Frames\": [")
        File(data, "assets.frames.example/$api/PhotoBorder").writeText("{\"PhotoBorder\": []}")
        // Its image is gone, so saving this item fails.
        File(data, "content.frames.example/bg/bg_401.png").delete()
        // A driver of its own on the changed data, put in started so close() shuts it.
        val driver = AppDriver(dataDir = data).also { started = it }
        openEditor(driver)

        for (tool in listOf("Frames", "PhotoBorder")) {
            driver.click("btn$tool")
            driver.click("btnMore$tool")
            assertTrue(tool, ShadowAlertDialog.getLatestAlertDialog().isShowing)
            driver.click("text:OK")
        }

        driver.click("btnBgBorder")
        driver.click("btnMoreBgBorder")
        // With the 2 bundled items first, #2 is the grid's first item.
        driver.click("imageView#2")
        assertEquals("Could not save the image. Please try again.", ShadowToast.getTextOfLatestToast())
        // A failed save stores no row.
        assertEquals(0, BgBorderDao().loadBgBorders(driver.activity).size)

        // With no active network, the Overlay grid does not open.
        shadowOf(driver.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        driver.click("btnOverlay")
        driver.click("btnMoreOverlay")
        assertEquals("No internet connection. Please check your network and try again.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, (driver.find("source_fragment") as ViewGroup).childCount)
    }

    private fun strip() = (driver.find("recyclerViewTools") as RecyclerView).adapter!!

    private fun shapes() = (driver.find("recyclerViewShape") as RecyclerView).adapter!!
}
