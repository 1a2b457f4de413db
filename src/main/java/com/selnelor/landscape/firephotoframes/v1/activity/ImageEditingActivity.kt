/*
 * Builds and edits one picture from the photo held in BitmapUtils.bitmap, layering a background
 * border, the edited photo, a photo border and a frame into previewBitmap, with overlay, paint and
 * sticker views stacked on top of it. Clicks open either a horizontal strip of saved items, a tool
 * fragment or a download grid in source_fragment; the grid is built from a server answer and
 * closes itself through refreshAfterDownload once an item is picked. The companion's static
 * bitmaps are the shared state through which ShapeFragment and EffectFragment hand their results
 * back; then showPicture recomposes. Saving flattens every layer with renderPicture, writes it off
 * the UI thread and opens ImageViewActivity from onImageSaved.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.adapter.BordersAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.FontAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.PhotoBorderAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.FramesAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.OverlayAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.PaintAdapter
import com.selnelor.landscape.firephotoframes.v1.adapter.StickerAdapter
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.callback.PaintSaveCallback
import com.selnelor.landscape.firephotoframes.v1.dao.BgBorderDao
import com.selnelor.landscape.firephotoframes.v1.dao.FrameDao
import com.selnelor.landscape.firephotoframes.v1.dao.OverlayDao
import com.selnelor.landscape.firephotoframes.v1.dao.PaintDao
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoBorderDao
import com.selnelor.landscape.firephotoframes.v1.dao.StickerStore
import com.selnelor.landscape.firephotoframes.v1.fragments.AdjustmentFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.BgBorderFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.EffectFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.OverlayTabFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.PhotoBorderFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.ShapeFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.FrameGridFragment
import com.selnelor.landscape.firephotoframes.v1.fragments.StickerTabFragment
import com.selnelor.landscape.firephotoframes.v1.listener.PhotoBorderSelectedListener
import com.selnelor.landscape.firephotoframes.v1.listeners.BorderSelectedListener
import com.selnelor.landscape.firephotoframes.v1.listeners.FrameSelectedListener
import com.selnelor.landscape.firephotoframes.v1.listeners.OverlaySaveCallback
import com.selnelor.landscape.firephotoframes.v1.listeners.StickerSelectedListener
import com.selnelor.landscape.firephotoframes.v1.model.BorderResponse
import com.selnelor.landscape.firephotoframes.v1.model.FramesResponse
import com.selnelor.landscape.firephotoframes.v1.model.OverlayResponse
import com.selnelor.landscape.firephotoframes.v1.model.StickerResponse
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.AlertDialogHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.NoDataDialog
import com.selnelor.landscape.firephotoframes.v1.utils.ShareHelper
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync
import com.xiaopo.flying.sticker.DrawableSticker
import com.xiaopo.flying.sticker.StickerView
import okhttp3.ResponseBody
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * The photo editor: the picked photo with a frame, a photo border, a background border, an overlay,
 * stickers and paint on it; shape, effect and adjustment open in source_fragment; the download grids
 * fetch more content from the server. Save writes the picture and opens ImageViewActivity.
 */
class ImageEditingActivity : AppCompatActivity(), View.OnClickListener, ShareHelper.SaveCallback,
        ShapeFragment.OnShapeSelectedListener, EffectFragment.OnEffectFragmentListener,
        AdjustmentFragment.OnAdjustmentFragmentListener, FrameSelectedListener, PhotoBorderSelectedListener,
        BorderSelectedListener, StickerSelectedListener, OverlaySaveCallback, PaintSaveCallback {

    private lateinit var imgPhoto: ImageView
    private lateinit var imgPaint: ImageView
    private lateinit var layPicture: View
    private lateinit var recyclerViewTools: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var seekOverlayAlpha: SeekBar

    // the open shape/effect/adjustment screen and the open download grid (both in source_fragment)
    private var toolFragment: Fragment? = null
    /**
     * Non-null only while a download grid is open, which is how refreshAfterDownload tells a
     * downloaded pick from a pick in the strip.
     */
    private var gridFragment: Fragment? = null
    /**
     * The id of the strip tool now shown, or 0 while a tool fragment is open; painting and both
     * opacity bars depend on it.
     */
    private var currentTool = 0

    private var frameBitmap: Bitmap? = null
    private var photoBorderBitmap: Bitmap? = null
    private var bgBorderBitmap: Bitmap? = null
    private var overlayBitmap: Bitmap? = null
    /**
     * Set once any sticker is added; renderPicture draws the sticker view only when this is true.
     */
    private var stickersAdded = false

    // paint: the brush images of the selected paint, stamped in turn on the paint layer
    private var brushes = ArrayList<Bitmap>()
    /**
     * Counts every stamp; taken modulo the brush count, it cycles through the brushes, so with 3
     * brushes stamps 0, 1, 2, 3 use brushes 0, 1, 2, 0.
     */
    private var brushIndex = 0
    /**
     * The paint layer, created at the first stamp with previewBitmap's size, so its pixels map one
     * to one onto the saved picture.
     */
    private var paintBitmap: Bitmap? = null
    /**
     * Where the last stamp landed, in paint-layer pixels; the next stamp waits until the finger is
     * half a brush away from here.
     */
    private var lastX = 0f
    private var lastY = 0f
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Parallel to stripTools: moreButtons[i] is the download button of stripTools[i]; paint and
     * font, the last two tools, have none.
     */
    private val moreButtons = intArrayOf(R.id.btnMoreFrames, R.id.btnMorePhotoBorder, R.id.btnMoreBgBorder,
            R.id.btnMoreSticker, R.id.btnMoreOverlay)
    private val stripTools = intArrayOf(R.id.btnFrames, R.id.btnPhotoBorder, R.id.btnBgBorder,
            R.id.btnSticker, R.id.btnOverlay, R.id.btnPaint, R.id.btnFont)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_editing)
        // Kept in the companion so that getInstance and applyBitmap can reach this editor from its
        // fragments.
        instance = this

        // the picked and cropped photo (StartFragment / ViewAlbumActivity put it in the slot)
        originalBitmap = BitmapUtils.bitmap
        // Without a photo there is nothing to edit, so the editor closes at once.
        if (originalBitmap == null) {
            Toast.makeText(this, getString(R.string.editor_no_photo), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The companion fields outlive earlier editors, so the edited photo and crop flag are
        // reset to this photo here.
        editedBitmap = originalBitmap
        cropEnabled = false

        imgPhoto = findViewById(R.id.imgPhoto)
        imgPaint = findViewById(R.id.imgPaint)
        layPicture = findViewById(R.id.layPicture)
        progressBar = findViewById(R.id.progressBar)
        overlayView = findViewById(R.id.imgOverlay)
        stickerView = findViewById(R.id.stickerView)
        // While painting, paintAt consumes the touch so stickers stay still; otherwise returning
        // false lets the StickerView handle it.
        stickerView.setOnTouchListener { v, event ->
            if (paintAt(v, event)) true else {
                // the touch selects the sticker under the finger, or none: the opacity bar is there only for a selected one
                v.post { updateAlphaBars() }
                // Posting runs after the StickerView has processed the touch, so handlingSticker
                // already shows the new selection.
                false
            }
        }

        recyclerViewTools = findViewById(R.id.recyclerViewTools)
        recyclerViewTools.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        seekOverlayAlpha = findViewById(R.id.seekOverlayAlpha)
        seekOverlayAlpha.setOnSeekBarChangeListener(AlphaSeekBarListener())
        val seekStickerAlpha = findViewById<DiscreteSeekBar>(R.id.seekStickerAlpha)
        // 255 is full opacity, matching a Paint alpha.
        seekStickerAlpha.setMax(255)
        seekStickerAlpha.setProgress(255)
        seekStickerAlpha.setOnProgressChangeListener(StickerAlphaSeekBarListener())

        // Every strip, download, tool and save button is routed to onClick.
        for (id in stripTools + moreButtons + intArrayOf(R.id.btnShape, R.id.btnEffect, R.id.btnAdjust, R.id.btnSave)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        showPicture()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnShape -> openTool(ShapeFragment.newInstance())
            R.id.btnEffect -> openTool(EffectFragment.create())
            R.id.btnAdjust -> openTool(AdjustmentFragment.newInstance())
            R.id.btnSave -> saveImage()
            R.id.btnMoreFrames -> {
                // Showing the strip first sets currentTool, so that refreshAfterDownload later
                // reopens this same strip with the newly saved row.
                showStrip(R.id.btnFrames)
                requestContent("Frames ", "http://frames-server.example/api/public/$packageName/Frames", "Frames",
                        ArrayList(FrameDao().loadFrames(this).map { it.id })) { json ->
                    val frames = Gson().fromJson(json, FramesResponse::class.java)
                    // An empty or missing list yields null, which requestContent turns into the
                    // no-data dialog; a parse error is caught there too.
                    if (frames.frames.isNullOrEmpty()) null else FrameGridFragment(this, frames, true, false)
                }
            }
            R.id.btnMorePhotoBorder -> {
                showStrip(R.id.btnPhotoBorder)
                requestContent("Borders ", "http://assets.frames.example/api/public/$packageName/PhotoBorder", "PhotoBorders",
                        ArrayList(PhotoBorderDao().loadPhotoBorders(this).map { it.id })) { json ->
                    val borders = Gson().fromJson(json, BorderResponse::class.java).photoBorders
                    if (borders.isNullOrEmpty()) null else PhotoBorderFragment(this, ArrayList<BorderResponse.BorderItem?>(borders), true, false)
                }
            }
            R.id.btnMoreBgBorder -> {
                showStrip(R.id.btnBgBorder)
                requestContent("Backgrounds ", "http://content.frames.example/api/public/$packageName/BGBorder", "BGBorders",
                        ArrayList(BgBorderDao().loadBgBorders(this).map { it.id })) { json ->
                    val borders = Gson().fromJson(json, BorderResponse::class.java).bgBorders
                    if (borders.isNullOrEmpty()) null else BgBorderFragment(this, borders, true, false)
                }
            }
            R.id.btnMoreSticker -> {
                showStrip(R.id.btnSticker)
                requestContent("Stickers ", "http://content.example/api/public/$packageName/NormalSticker", "NormalStickers",
                        ArrayList(StickerStore().loadStickers(this).map { it.id })) { json ->
                    val stickers = Gson().fromJson(json, StickerResponse::class.java).normalStickers
                    if (stickers.isNullOrEmpty()) null else StickerTabFragment(this, ArrayList<StickerResponse.StickerCategory?>(stickers), false)
                }
            }
            R.id.btnMoreOverlay -> {
                showStrip(R.id.btnOverlay)
                requestContent("Overlays ", "http://content.frames.example/api/public/$packageName/Overlay", "Overlays",
                        ArrayList(OverlayDao().loadOverlays(this).map { it.id })) { json ->
                    val overlays = Gson().fromJson(json, OverlayResponse::class.java).overlays
                    if (overlays.isNullOrEmpty()) null else OverlayTabFragment(this, overlays, false)
                }
            }
            else -> showStrip(v.id)
        }
    }

    /** Shows the strip of one tool: the bundled items, then the rows its DAO holds. */
    private fun showStrip(tool: Int) {
        closeGrid()
        closeTool()
        currentTool = tool
        // Any id not listed, that is btnFont, gets the font strip.
        val adapter: RecyclerView.Adapter<*> = when (tool) {
            R.id.btnFrames -> FramesAdapter(this, FrameDao().loadFrames(this), this)
            R.id.btnPhotoBorder -> PhotoBorderAdapter(this, PhotoBorderDao().loadPhotoBorders(this), this)
            R.id.btnBgBorder -> BordersAdapter(this, BgBorderDao().loadBgBorders(this), this)
            R.id.btnSticker -> StickerAdapter(this, StickerStore().loadStickers(this), this)
            R.id.btnOverlay -> OverlayAdapter(this, OverlayDao().loadOverlays(this), this)
            R.id.btnPaint -> PaintAdapter(this, PaintDao().loadPaints(this), this)
            else -> FontAdapter(this, fontNames())
        }
        recyclerViewTools.adapter = adapter
        findViewById<View>(R.id.layStrip).visibility = View.VISIBLE
        for (i in moreButtons.indices) {
            // Only the tool's own download button is shown: for btnSticker, index 3,
            // btnMoreSticker; for paint or font every one is hidden.
            findViewById<View>(moreButtons[i]).visibility = if (stripTools[i] == tool) View.VISIBLE else View.GONE
        }
        updateAlphaBars()
    }

    private fun updateAlphaBars() {
        findViewById<View>(R.id.layOverlayAlpha).visibility =
                if (currentTool == R.id.btnOverlay && overlayBitmap != null) View.VISIBLE else View.GONE
        findViewById<View>(R.id.layStickerAlpha).visibility =
                if (currentTool == R.id.btnSticker && stickerView.handlingSticker != null) View.VISIBLE else View.GONE
    }

    /** Position 0 is the default font, then the fonts bundled in assets/typeface (FontAdapter reads the downloaded ones). */
    private fun fontNames(): ArrayList<String> {
        val names = arrayListOf("Default")
        // assets.list can return null; the list then holds only the default entry.
        names.addAll(assets.list("typeface") ?: arrayOf())
        return names
    }

    /** Composes the picture: background border, the edited photo inside it, the photo border on it, the frame over all. */
    private fun showPicture() {
        // With no photo there is nothing to compose and the shown picture stays as it was.
        val photo = editedBitmap ?: originalBitmap ?: return
        // The picture always has the photo's size, whatever size the borders and frame have; they
        // are stretched to it.
        val picture = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        val whole = RectF(0f, 0f, photo.width.toFloat(), photo.height.toFloat())
        val inner = RectF(whole)
        if (bgBorderBitmap != null) {
            canvas.drawBitmap(bgBorderBitmap!!, null, whole, bitmapPaint)
            // A background border shrinks the photo by a twelfth of each side on every edge: a
            // 1200x900 photo is drawn at 100,75 to 1100,825, inside the border.
            inner.inset(photo.width / 12f, photo.height / 12f)
        }
        canvas.drawBitmap(photo, null, inner, bitmapPaint)
        // The photo border is stretched over the photo's own rectangle, not the whole picture.
        if (photoBorderBitmap != null) canvas.drawBitmap(photoBorderBitmap!!, null, inner, bitmapPaint)
        if (frameBitmap != null) canvas.drawBitmap(frameBitmap!!, null, whole, bitmapPaint)
        // Stored for paintAt and renderPicture, which size their layers from it.
        previewBitmap = picture
        imgPhoto.setImageBitmap(picture)

        // give the picture area the picture's proportions, so overlay, paint and stickers line up with it
        val area = findViewById<View>(R.id.layCanvas)
        // Posted so the area has been laid out and its width and height are known.
        area.post {
            // Fits the picture inside the area: a 1200x900 picture in a 1080x1400 area gives
            // min(0.9, 1.56) = 0.9, so 1080x810.
            val scale = Math.min(area.width.toFloat() / picture.width, area.height.toFloat() / picture.height)
            // A zero scale means the area has no size yet, and the layout is then left alone.
            if (scale > 0) {
                val params = layPicture.layoutParams
                params.width = (picture.width * scale).toInt()
                params.height = (picture.height * scale).toInt()
                layPicture.layoutParams = params
            }
        }
    }

    /**
     * Any failure, including running out of memory, returns null, and the callers then store null,
     * which removes that layer rather than keeping the previous one.
     */
    private fun loadBitmap(path: String): Bitmap? {
        return try {
            ImageLoader.getInstance().loadImageSync(path, true)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** After a download grid saved an item: close the grid, and the strip lists the new row from its DAO. */
    private fun refreshAfterDownload() {
        // A null grid means the pick came from the strip, which stays as it is.
        if (gridFragment != null) showStrip(currentTool)
    }

    override fun onFrameSelected(path: String) {
        frameBitmap = loadBitmap(path)
        showPicture()
        refreshAfterDownload()
    }

    override fun onPhotoBorderSelected(path: String) {
        photoBorderBitmap = loadBitmap(path)
        showPicture()
        refreshAfterDownload()
    }

    override fun onBorderSelected(path: String) {
        bgBorderBitmap = loadBitmap(path)
        showPicture()
        refreshAfterDownload()
    }

    override fun onStickerSelected(path: String) {
        val sticker = loadBitmap(path)
        if (sticker != null) {
            // The sticker keeps the loaded bitmap's pixels; a failed load adds nothing.
            stickerView.addSticker(DrawableSticker(BitmapDrawable(resources, sticker)))
            stickerView.invalidate()
            stickersAdded = true
        }
        refreshAfterDownload()
        updateAlphaBars()
    }

    override fun onOverlaySelected(path: String) {
        overlayBitmap = loadBitmap(path)
        overlayView.setImageBitmap(overlayBitmap)
        // The opacity never drops below 1 of 255, so a progress of 0 gives alpha 1/255.
        overlayView.alpha = Math.max(1, seekOverlayAlpha.progress) / 255.0f
        refreshAfterDownload()
        updateAlphaBars()
    }

    override fun onPaintSelected(list: ArrayList<Bitmap>) {
        brushes = list
        // Each new paint starts its stamping with its first brush.
        brushIndex = 0
    }

    /** With a paint selected, a touch on the picture stamps its brush images, one after the other, where the finger goes. */
    @SuppressLint("ClickableViewAccessibility")
    private fun paintAt(view: View, event: MotionEvent): Boolean {
        val picture = previewBitmap
        // Touches go to the stickers unless the paint strip is shown, a paint is picked, a picture
        // exists and the view has a size, which the scaling below divides by.
        if (currentTool != R.id.btnPaint || brushes.isEmpty() || picture == null || view.width == 0 || view.height == 0) {
            return false
        }
        if (paintBitmap == null) {
            paintBitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
            imgPaint.setImageBitmap(paintBitmap)
        }
        val layer = paintBitmap!!
        // Maps view coordinates to layer pixels: with a 540-wide view and a 1200-wide layer, x =
        // 270 becomes 600.
        val x = event.x * layer.width / view.width
        val y = event.y * layer.height / view.height
        // The brush is drawn a tenth of the picture's width wide; a 1200-wide layer gives 120
        // pixels.
        val size = layer.width / 10f
        // A press always stamps; a move stamps only once the finger has gone half a brush, 60
        // pixels in the example, from the last stamp.
        if (event.action == MotionEvent.ACTION_DOWN || Math.hypot((x - lastX).toDouble(), (y - lastY).toDouble()) >= size / 2) {
            val brush = brushes[brushIndex++ % brushes.size]
            // Keeps the brush's proportions: a 200x100 brush at 120 wide is drawn 60 high, centred
            // on the finger.
            val height = size * brush.height / brush.width
            Canvas(layer).drawBitmap(brush, null, RectF(x - size / 2, y - height / 2, x + size / 2, y + height / 2), bitmapPaint)
            lastX = x
            lastY = y
            imgPaint.invalidate()
        }
        // Every touch is consumed while painting, even one that stamps nothing, so the stickers
        // never move under the brush.
        return true
    }

    private fun openTool(fragment: Fragment) {
        closeGrid()
        closeTool()
        findViewById<View>(R.id.layStrip).visibility = View.GONE
        // No strip tool is active while a tool fragment is open, which stops painting and hides
        // both opacity bars.
        currentTool = 0
        updateAlphaBars()
        toolFragment = fragment
        supportFragmentManager.beginTransaction().add(R.id.source_fragment, fragment).commit()
    }

    private fun closeTool() {
        // Both close methods do nothing when nothing is open, so they can be called before every
        // open.
        if (toolFragment != null) {
            supportFragmentManager.beginTransaction().remove(toolFragment).commit()
            toolFragment = null
        }
    }

    private fun closeGrid() {
        if (gridFragment != null) {
            supportFragmentManager.beginTransaction().remove(gridFragment).commit()
            gridFragment = null
        }
    }

    // ShapeFragment leaves the shape mask in editedBitmap and its opacity in shapeOpacity
    override fun onShapeApplied() {
        // Read before editedBitmap is overwritten, since the mask is taken from it.
        val mask = editedBitmap
        editedBitmap = if (mask != null) {
            // The photo is faded to shapeOpacity and then cut with the mask; applyMask finds the
            // unfaded photo from the faded copy and shows it whole inside the shape, faded outside
            // it.
            BitmapUtils.applyMask(BitmapUtils.applyOpacity(originalBitmap!!, shapeOpacity), mask)
        } else originalBitmap
        cropEnabled = mask != null
        closeTool()
        showPicture()
    }

    override fun onShapeCleared() {
        // Drops every shape, effect or adjustment result and shows the untouched photo.
        editedBitmap = originalBitmap
        showPicture()
    }

    override fun onEffectApplied() {
        closeTool()
        showPicture()
    }

    override fun onAdjustmentDone() {
        closeTool()
        showPicture()
    }

    /** POSTs the ids already saved, like ShapeBlurActivity.requestShapes, and opens the grid made from the answer. */
    private fun requestContent(title: String, url: String, key: String, savedIds: ArrayList<Int>, makeGrid: (String) -> Fragment?) {
        // Without a network only a toast appears; no request is made and no progress is shown.
        if (!ConnectivityReceiver.isNetworkAvailable) {
            Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show()
            return
        }
        progressBar.visibility = View.VISIBLE
        // The body sent is {key: [saved ids]}, so the server leaves out the items already stored.
        RetrofitClient.client!!.create(ApiService::class.java).postPayload(url, AdHelper.buildPayload(key, savedIds))
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        // Checked before any view is touched, since the answer can arrive after
                        // the editor closed.
                        if (isDestroyed) return // the editor was closed meanwhile
                        progressBar.visibility = View.GONE
                        val grid = try {
                            // A missing body throws here and is caught like a parse error, ending
                            // in the no-data dialog.
                            makeGrid(response.body()!!.string())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        if (grid != null) {
                            // Closing any earlier grid first keeps only one grid in
                            // source_fragment at a time.
                            closeGrid()
                            gridFragment = grid
                            // The answer can arrive after the activity state was saved, where a
                            // plain commit would throw.
                            supportFragmentManager.beginTransaction().add(R.id.source_fragment, grid).commitAllowingStateLoss()
                        } else showNoData(title)
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (isDestroyed) return
                        progressBar.visibility = View.GONE
                        t.printStackTrace()
                        showNoData(title)
                    }
                })
    }

    private fun showNoData(title: String) {
        // The dialog only informs; each button does nothing more than close it.
        NoDataDialog.show(this, title, object : AlertDialogHelper.AlertDialogListener {
            override fun onPositive() {}
            override fun onNegative() {}
            override fun onNeutral() {}
        })
    }

    /** The picture as shown: the composed photo, the overlay at its alpha, the paint layer and the stickers. */
    private fun renderPicture(): Bitmap? {
        // Null until showPicture has composed a picture; saveImage then reports a save error.
        val picture = previewBitmap ?: return null
        val result = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val whole = RectF(0f, 0f, result.width.toFloat(), result.height.toFloat())
        canvas.drawBitmap(picture, 0f, 0f, bitmapPaint)
        if (overlayBitmap != null) {
            val overlayPaint = Paint(Paint.FILTER_BITMAP_FLAG)
            // The overlay is saved at the alpha the overlay view shows, e.g. view alpha 0.5 gives
            // 127.
            overlayPaint.alpha = (overlayView.alpha * 255).toInt()
            canvas.drawBitmap(overlayBitmap!!, null, whole, overlayPaint)
        }
        if (paintBitmap != null) canvas.drawBitmap(paintBitmap!!, null, whole, bitmapPaint)
        if (stickersAdded && stickerView.width > 0 && stickerView.height > 0) {
            canvas.save()
            // Scales from view to picture pixels: a 1080x810 sticker view over a 1200x900 picture
            // draws at 1.11, so stickers land where they appear.
            canvas.scale(result.width.toFloat() / stickerView.width, result.height.toFloat() / stickerView.height)
            stickerView.draw(canvas)
            // Restoring removes the scale, so nothing drawn afterwards is scaled.
            canvas.restore()
        }
        return result
    }

    private fun saveImage() {
        val file = FileUtils.getSaveFile(this)
        // Flattened now, on the UI thread, before the background write starts.
        val bitmap = renderPicture()
        if (file == null || bitmap == null) {
            Toast.makeText(this, getString(R.string.save_error), Toast.LENGTH_SHORT).show()
            return
        }
        // Hidden again in onImageSaved once the write has finished.
        progressBar.visibility = View.VISIBLE
        // 104 is the request code that comes back in onImageSaved and goes to
        // startActivityForResult.
        BitmapUtils.saveBitmap(this, file, bitmap, true, 104, false)
        // Runs right away on the UI thread while the write goes on in the background.
        BitmapUtils.deleteFolder(File(Environment.getExternalStorageDirectory().toString() + "/bichooser"))
    }

    override fun onImageSaved(activity: Activity, imgFilePath: String, saveFlag: Boolean, requestCode: Int, isShowStartApp: Boolean) {
        // BitmapUtils.saveBitmap calls back on the UI thread
        progressBar.visibility = View.GONE
        // Runs on the calling thread; nothing is scheduled.
        SaveImageToastRunnable(activity).run()
        val intent = Intent(activity.applicationContext, ImageViewActivity::class.java)
        intent.putExtra("fromFrames", true)
        intent.putExtra("fromPhotoFrames", true)
        intent.putExtra("imgFilePath", imgFilePath)
        intent.putExtra("shareColor", R.color.color_theme_photo_frames)
        intent.putExtra("orientation", 1)
        intent.putExtra("isShowStartApp", isShowStartApp)
        // Started from the activity that saved, with the request code passed through from
        // saveImage.
        activity.startActivityForResult(intent, requestCode)
    }

    override fun onBackPressed() {
        val tool = toolFragment
        when {
            // A download grid closes first, even above an open tool.
            gridFragment != null -> closeGrid()
            // These tools may use back for their own steps; they close only when they report true.
            tool is ShapeFragment -> if (tool.handleBackPress()) closeTool()
            tool is EffectFragment -> if (tool.handleBack()) closeTool()
            // Any other tool closes at once.
            tool != null -> closeTool()
            else -> {
                // With nothing open, back asks before leaving the editor.
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.editor_quit))
                builder.setPositiveButton("Yes") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    finish()
                }
                builder.setNegativeButton("No", DismissDialogListener)
                builder.show()
            }
        }
    }

    companion object {
        /**
         * Cleared in onDestroy only if it still points to that editor, so an older editor's
         * destroy leaves a newer one in place.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: ImageEditingActivity? = null

        /** the picked photo */
        var originalBitmap: Bitmap? = null
        /** the photo after shape, effect or adjustment */
        var editedBitmap: Bitmap? = null
        /** the picture as shown (edited photo with its borders and frame) */
        var previewBitmap: Bitmap? = null
        /** true while editedBitmap holds a shape mask / the photo cut to a shape */
        var cropEnabled: Boolean = false
        /** the shape's opacity, stored here by ShapeFragment */
        var shapeOpacity: Int = 255
        @SuppressLint("StaticFieldLeak")
        lateinit var overlayView: ImageView
        @SuppressLint("StaticFieldLeak")
        lateinit var stickerView: StickerView

        /**
         * Throws when no editor is open; callers need one to exist.
         */
        fun getInstance(): ImageEditingActivity = instance!!

        /** EffectFragment's result becomes the edited photo. */
        fun applyBitmap(bitmap: Bitmap?) {
            editedBitmap = bitmap
            // With no editor open the bitmap is only stored, and the next showPicture uses it.
            instance?.showPicture()
        }
    }
}
