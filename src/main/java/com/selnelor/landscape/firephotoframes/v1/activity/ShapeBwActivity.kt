/*
 * Lets the user place a photo inside a black-and-white shape. The shape is a mask and frame bitmap
 * pair, drawn by a MaskImageView together with the photo, a background bitmap and a
 * zero-saturation paint. At start the screen takes the first bundled shape and the shared
 * BitmapUtils.bitmap; if that bitmap is null, it asks for a photo from the camera or gallery, then
 * crops, compresses and lays the view out centred above the bottom bar. Picking a shape from the
 * horizontal list or the downloaded-shapes fragment goes through shapeListener. "More shapes" and
 * "save" both first pass through the ad rotation kept in AdManager.adType.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.gson.Gson
import com.kbeanie.imagechooser.api.ChosenImage
import com.kbeanie.imagechooser.api.ChosenImages
import com.kbeanie.imagechooser.api.ImageChooserListener
import com.kbeanie.imagechooser.api.ImageChooserManager
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.adapter.ShapeAdapter
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.dao.BwShapeDao
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse
import com.selnelor.landscape.firephotoframes.v1.fragments.ShapeGridFragment
import com.selnelor.landscape.firephotoframes.v1.listeners.ImageSelectionCallback
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.AlertDialogHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.BlurHelper
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.NoDataDialog
import com.selnelor.landscape.firephotoframes.v1.utils.PermissionHelper
import com.selnelor.landscape.firephotoframes.v1.utils.ShareHelper
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync
import com.selnelor.landscape.firephotoframes.v1.views.MaskImageView
import com.startapp.android.publish.adsCommon.StartAppAd
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.view.recycler.listener.SpacingDecoration
import id.zelory.compressor.Compressor
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList

class ShapeBwActivity : AppCompatActivity(), View.OnClickListener, ImageChooserListener, ShareHelper.SaveCallback {


    override fun onImageChosen(image: ChosenImage) {
        // crop the picked photo, as the start screen does; the crop comes back as 203
        CropImage.activity(Uri.parse("file://" + image.fileThumbnail))
                .setGuidelines(CropImageView.Guidelines.ON).start(this)
    }

    override fun onImagesChosen(images: ChosenImages) {}

    override fun onError(reason: String) {}


    /**
     * Paint whose colour matrix has saturation 0, which turns colours to grey. It is built once in
     * onCreate and passed into every setBitmaps call.
     */
    private var grayscalePaint: Paint? = null

    /**
     * Single callback shared by the ShapeAdapter list and the ShapeGridFragment. Both ways of
     * picking a shape therefore load bitmaps, close the fragment and rebuild the list in the same
     * way.
     */
    private var shapeListener: ImageSelectionCallback? = null

    /**
     * Set when saveBitmap is started and cleared in onImageSaved or on failure. While it is true,
     * saveImage skips capturing, so repeated taps don't start a second save.
     */
    private var imageSaved = false
    /**
     * Starts true, so the first save always tries an interstitial whatever adType is. It is
     * cleared after that interstitial is dismissed or fails, so later saves follow the adType
     * rotation only.
     */
    private var shouldShowAd = true

    private var shapeFragment: ShapeGridFragment? = null
    /**
     * Guards showShapeFragment against adding a second fragment. It is reset wherever the fragment
     * is removed: on shape pick and on back press.
     */
    private var isShapeFragmentShown = false

    /**
     * Path returned by the picker's choose(), needed to reinitialize a recreated
     * ImageChooserManager. It is kept across recreation under the key "orig".
     */
    private var originalPath: String? = null
    private var imagePicker: ImageChooserManager? = null
    /**
     * Picker mode last used: 294 is set by launchCamera and 291 by launchGallery. initImagePicker
     * passes it back in when the picker has to be rebuilt.
     */
    private var chooserType: Int = 0

    private var photoBitmap: Bitmap? = null
    /**
     * Blurred copy of squareBitmap, made only after a crop, and passed as the fourth bitmap to
     * setBitmaps.
     */
    private var blurredBitmap: Bitmap? = null

    private var shapeLayoutManager: LinearLayoutManager? = null

    /**
     * Alpha-only copy of the chosen mask (extractAlpha). onActivityResult dereferences it and
     * frameBitmap with !!, so a shape must have been stored before a cropped photo arrives.
     */
    private var maskBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    private lateinit var motionImageView: MaskImageView

    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Photo scaled to a square of screen width by BitmapUtils.toSquare. It is first assigned in
     * layoutMotionView or the crop branch and is read only after one of those has run.
     */
    private lateinit var squareBitmap: Bitmap

    /**
     * Called back by BitmapUtils.saveBitmap. Only the progress bar and toast are posted to the UI
     * thread. The viewer is then started with request code 104 and the StartApp flag passed
     * through. Clearing imageSaved here allows the next save.
     */
    override fun onImageSaved(activity: Activity, imgFilePath: String, saveFlag: Boolean, requestCode: Int, isShowStartApp: Boolean) {
        runOnUiThread {
            val progressBar = findViewById<ProgressBar>(R.id.progressBar)
            progressBar.visibility = View.GONE
            Toast.makeText(activity, activity.resources.getString(R.string.save_image), Toast.LENGTH_SHORT).show()
        }
        // Result code 104 matches no branch in onActivityResult, so returning from the viewer
        // changes nothing on this screen.
        val intent = Intent(activity.applicationContext, ImageViewActivity::class.java)
        intent.putExtra("fromFrames", true)
        intent.putExtra("imgFilePath", imgFilePath)
        intent.putExtra("shareColor", R.color.color_theme_bw_shape)
        intent.putExtra("orientation", 1)
        intent.putExtra("isShowStartApp", isShowStartApp)
        activity.startActivityForResult(intent, requestCode)
        imageSaved = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_shape)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels



        // Restores the picker mode and camera output path if the activity was recreated while the
        // camera or gallery was open. A later 291/294 result then rebuilds the picker with the
        // same values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type")
            }
            if (savedInstanceState.containsKey("orig")) {
                originalPath = savedInstanceState.getString("orig")
            }

        }

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE


        val imgSave = findViewById<ImageButton>(R.id.imgSave)
        imgSave.setOnClickListener(this)

        val txtConnection = findViewById<TextView>(R.id.txtConnection)
        txtConnection.setText(resources.getText(R.string.enable_connection))

        txtConnection.visibility = View.GONE
        val relNoImage = findViewById<RelativeLayout>(R.id.relNoImage)
        relNoImage.visibility = View.GONE

        relNoImage.setOnClickListener(this)

        // Created in code rather than from the layout. It is added to viewMotion in
        // layoutMotionView or after a crop, and removed there before re-adding.
        motionImageView = MaskImageView(this)


        grayscalePaint = Paint()
        val grayscaleColorMatrix = ColorMatrix()
        grayscaleColorMatrix.setSaturation(0f)

        grayscalePaint!!.colorFilter = ColorMatrixColorFilter(grayscaleColorMatrix)


        shapeLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewShape)?.setLayoutManager(shapeLayoutManager)

        val decoration = SpacingDecoration()
        decoration.setSpacing(5)
        findViewById<RecyclerView>(R.id.recyclerViewShape).addItemDecoration(decoration)

        shapeListener = object : ImageSelectionCallback {
            // Runs on the thread that calls the callback and loads both images synchronously. A
            // failed load or an OutOfMemoryError is only printed and leaves that bitmap null.
            override fun onShapeSelected(framePath: String, maskPath: String) {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                var bitmapMask: Bitmap? = null
                var bitmapFrame: Bitmap? = null

                try {
                    bitmapMask = ImageLoader.getInstance().loadImageSync(maskPath, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    bitmapFrame = ImageLoader.getInstance().loadImageSync(framePath, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Only when both images loaded does the view switch shape. Otherwise the old shape
                // stays and the progress bar is hidden below.
                if (bitmapFrame != null && bitmapMask != null) {
                    maskBitmap = bitmapMask!!.extractAlpha()
                    frameBitmap = bitmapFrame

                    motionImageView.setMask(maskBitmap!!, frameBitmap!!)
                    motionImageView.invalidate()
                    findViewById<RelativeLayout>(R.id.viewMotion).invalidate()
                }


                // Closes the downloaded-shapes grid after a pick from it, and resets the flag so
                // the grid can be opened again.
                if (shapeFragment != null && shapeFragment!!.isVisible) {
                    val fm = supportFragmentManager
                    fm.beginTransaction().remove(shapeFragment!!).commit()
                    isShapeFragmentShown = false
                }
                if (bitmapFrame != null && bitmapMask != null)
                    // Rebuilds the list adapter and, after the 500 ms delay, re-runs
                    // layoutMotionView with the raw bitmaps. That call extracts the alpha again
                    // and re-adds the view.
                    setupShapeList(bitmapFrame!!, bitmapMask!!)
                else findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        }

        findViewById<LinearLayout>(R.id.moreShapeView).setOnClickListener(this)

        // Default shape: index 0 of the bundled frame and mask arrays. If either fails to load,
        // setupShapeList is not called and the bottom list stays without an adapter.
        var maskBitmapAsset: Bitmap? = null
        var frameBitmapAsset: Bitmap? = null

        try {
            frameBitmapAsset = ImageLoader.getInstance().loadImageSync(AssetLoader.bwFrames[0], true)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            maskBitmapAsset = ImageLoader.getInstance().loadImageSync(AssetLoader.bwMasks[0], true)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (frameBitmapAsset != null && maskBitmapAsset != null) {
            setupShapeList(frameBitmapAsset, maskBitmapAsset)
        }


    }

    /**
     * Places the shared photo into the shaped view, or, with no photo, shows the "no image"
     * prompt. In both cases it stores the shape, so the crop branch of onActivityResult has a mask
     * and frame to use.
     */
    private fun layoutMotionView(frameBitmap: Bitmap, maskBitmap: Bitmap) {
        if (BitmapUtils.bitmap != null) {
            photoBitmap = BitmapUtils.bitmap
            // Here squareBitmap is passed both as the photo and as the fourth bitmap. Only the
            // crop branch supplies a blurred fourth bitmap.
            squareBitmap = BitmapUtils.toSquare(BitmapUtils.bitmap!!, screenWidth)

            findViewById<RelativeLayout>(R.id.viewMotion).measure(0, 0)
            val width = squareBitmap.width
            val height = squareBitmap.height

            this@ShapeBwActivity.maskBitmap = maskBitmap.extractAlpha()
            this@ShapeBwActivity.frameBitmap = frameBitmap

            motionImageView.setBitmaps(squareBitmap, this@ShapeBwActivity.maskBitmap!!, this@ShapeBwActivity.frameBitmap!!, squareBitmap, grayscalePaint!!)


            val params = RelativeLayout.LayoutParams(width, height)
            findViewById<RelativeLayout>(R.id.viewMotion).layoutParams = params
            findViewById<RelativeLayout>(R.id.viewMotion).x = 0f

            // Center the image vertically in the space above the bottom bar
            var y = (screenHeight -
                    findViewById<LinearLayout>(R.id.bottomView).height -
                    height).shr(1)
            if (y < 0) {
                y = (screenHeight -
                        findViewById<LinearLayout>(R.id.bottomView).height).shr(1)
            }
            findViewById<RelativeLayout>(R.id.viewMotion).y = y.toFloat()

            // addView throws IllegalStateException when the view already has a parent. The empty
            // catch lets repeated calls (every shape pick) keep the existing child.
            try {
                findViewById<RelativeLayout>(R.id.viewMotion).addView(motionImageView)
            } catch (e: Exception) {

            }

            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        } else {

            findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.VISIBLE
            // keep the shape for a photo picked from here
            this@ShapeBwActivity.maskBitmap = maskBitmap.extractAlpha()
            this@ShapeBwActivity.frameBitmap = frameBitmap

        }
    }

    /**
     * Request codes 100 and 200 come back from FullScreenAdActivity and proceed whatever the
     * result code. Codes 291/294 are picker results and need RESULT_OK. Code 203 is the cropper's
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == 100) {
            requestShapes(false)
        } else if (requestCode == 200) {
            saveImage(false)
        } else if (resultCode == Activity.RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            // After process death the picker field is null. It is rebuilt from the restored
            // chooserType and originalPath before submit, which reports back through
            // onImageChosen.
            if (imagePicker == null) {
                initImagePicker()
            }
            imagePicker!!.submit(requestCode, data)

        } else if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // Compressed crop replaces the shared BitmapUtils.bitmap, so it is also the photo
                // any later layoutMotionView call uses.
                BitmapUtils.bitmap = Compressor(this@ShapeBwActivity).compressToBitmap(File(resultUri.path))

                if (BitmapUtils.bitmap != null) {
                    // Removed first so the addView below does not hit the already-has-parent
                    // exception, and the view is re-added with the new layout parameters.
                    findViewById<RelativeLayout>(R.id.viewMotion).removeView(motionImageView)

                    photoBitmap = BitmapUtils.bitmap
                    squareBitmap = BitmapUtils.toSquare(BitmapUtils.bitmap!!, screenWidth)
                    blurredBitmap = BlurHelper.blur(squareBitmap, 20)
                    findViewById<RelativeLayout>(R.id.viewMotion).measure(0, 0)
                    val width = squareBitmap.width
                    val height = squareBitmap.height

                    motionImageView.setBitmaps(squareBitmap, maskBitmap!!, frameBitmap!!, blurredBitmap!!, grayscalePaint!!)
                    motionImageView.invalidate()

                    val params = RelativeLayout.LayoutParams(width, height)
                    findViewById<RelativeLayout>(R.id.viewMotion).layoutParams = params
                    findViewById<RelativeLayout>(R.id.viewMotion).x = 0f

                    var y = (screenHeight -
                            findViewById<LinearLayout>(R.id.bottomView).height -
                            height).shr(1)
                    if (y < 0) {
                        y = (screenHeight -
                                findViewById<LinearLayout>(R.id.bottomView).height).shr(1)
                    }
                    findViewById<RelativeLayout>(R.id.viewMotion).y = y.toFloat()
                    try {
                        findViewById<RelativeLayout>(R.id.viewMotion).addView(motionImageView)
                    } catch (e: Exception) {
                    }
                    findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.VISIBLE
                }


            }

        }
    }

    /**
     * Used only on the result path. reinitialize(originalPath) hands the recreated manager the
     * path that choose() returned before the activity went away.
     */
    private fun initImagePicker() {
        imagePicker = ImageChooserManager(this@ShapeBwActivity, chooserType, false)
        imagePicker!!.setImageChooserListener(this)
        imagePicker!!.reinitialize(originalPath)

    }

    /**
     * Shows the progress bar and the bottom bar, then sets a new adapter. That adapter combines
     * the shapes stored through BwShapeDao with the bundled icon, frame and mask arrays.
     */
    private fun setupShapeList(frameBitmap: Bitmap, maskBitmap: Bitmap) {
        try {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        } catch (e: Exception) {

        }
        findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE

        val shapeList = BwShapeDao().loadBwShapes(this)
        val icons = AssetLoader.bwIcons
        val frames = AssetLoader.bwFrames
        val masks = AssetLoader.bwMasks

        val shapeAdapter = ShapeAdapter(this@ShapeBwActivity, R.drawable.shape_blur_stroke_visible, 1, shapeList, icons, frames, masks, shapeListener!!)
        findViewById<RecyclerView>(R.id.recyclerViewShape).setAdapter(shapeAdapter)

        // layoutMotionView reads bottomView.height to centre the image. Posting it 500 ms later
        // lets the bar that was just made visible be laid out before its height is read.
        Handler().postDelayed({ layoutMotionView(frameBitmap, maskBitmap) }, 500)

    }

    /**
     * Item 0 (camera) asks for camera permission and, once granted, storage permission before
     * launching. The gallery item asks only for storage. If a permission is refused, nothing is
     * launched.
     */
    private fun showImageSourceDialog() {
        val items = arrayOf<CharSequence>("Take Photo", "Choose from Image")
        AlertDialog.Builder(this).apply {
            setItems(items) { dialog, which ->
                if (which == 0) {

                    PermissionHelper.requestCameraPermission(this@ShapeBwActivity,
                            findViewById<RelativeLayout>(R.id.relSnackBar),
                            getString(R.string.permission_camera_rationale),
                            object : PermissionHelper.PermissionCallback {
                                override fun onGranted() {
                                    PermissionHelper.requestStoragePermission(this@ShapeBwActivity,
                                            findViewById<RelativeLayout>(R.id.relSnackBar),
                                            getString(R.string.permission_read_external_storage_rationale),
                                            object : PermissionHelper.PermissionCallback {
                                                override fun onGranted() {
                                                    launchCamera()

                                                }
                                            })
                                }
                            })


                } else {

                    PermissionHelper.requestStoragePermission(this@ShapeBwActivity,
                            findViewById<RelativeLayout>(R.id.relSnackBar),
                            getString(R.string.permission_read_external_storage_rationale),
                            object : PermissionHelper.PermissionCallback {
                                override fun onGranted() {
                                    launchGallery()
                                }
                            })


                }
            }
        }.show()
    }


    /**
     * Saves the picker mode and camera output path so the 291/294 result can still be handled
     * after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chooser_type", chooserType)
        outState.putString("orig", originalPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey("chooser_type")) {
            chooserType = savedInstanceState.getInt("chooser_type")
        }
        // The path is read here only when "activity_result_over" is present; onSaveInstanceState
        // doesn't write that key. The restored value therefore comes from onCreate.
        if (savedInstanceState != null && savedInstanceState.containsKey("activity_result_over")) {
            originalPath = savedInstanceState.getString("orig")
        }

    }


    private fun launchCamera() {
        chooserType = 294
        imagePicker = ImageChooserManager(this@ShapeBwActivity, chooserType, false)
        imagePicker?.setImageChooserListener(this)

        try {

            // choose() returns the path where the captured photo will be written. It is kept so
            // initImagePicker can rebuild the picker after recreation.
            originalPath = imagePicker?.choose()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun launchGallery() {
        chooserType = 291
        imagePicker = ImageChooserManager(this@ShapeBwActivity, 291, false)
        imagePicker?.setImageChooserListener(this)
        try {
            originalPath = imagePicker?.choose()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.relNoImage -> {
                showImageSourceDialog()
            }

            R.id.moreShapeView -> {
                openMoreShapes()
            }

            R.id.imgSave -> {
                onSaveClicked()
            }
        }
    }

    /**
     * With no network, only a toast is shown. With adType 1, an interstitial is shown and shapes
     * are requested when it is dismissed; on an ad error the method runs again. With 2 or 4,
     * shapes are requested and the StartApp flag is set. With any other value the type advances (3
     * becomes 4, the rest become 1) and a loaded full-screen ad is shown first, coming back as
     * code 100.
     */
    private fun openMoreShapes() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            if (AdManager.adType == 1) {
                AdManager.getInstance(this@ShapeBwActivity).showInterstitial(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad?) {
                    }

                    override fun onError(ad: Ad?, error: AdError?) {
                        openMoreShapes()
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        requestShapes(false)
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {

                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }

                }, true)
            } else if (AdManager.adType == 2 || AdManager.adType == 4) {
                requestShapes(true)
            } else {
                if (AdManager.adType == 3) {
                    AdManager.adType = AdManager.adType + 1
                } else {
                    AdManager.adType = 1
                }
                if (AdHelper.fullScreenAd != null) {
                    val intent = Intent(this@ShapeBwActivity, FullScreenAdActivity::class.java)
                    intent.putExtra("resultCode", 100)
                    startActivityForResult(intent, 100)
                } else requestShapes(false)

            }
        } else {
            Toast.makeText(this@ShapeBwActivity, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Same rotation as openMoreShapes, with result code 200 and saveImage in place of
     * requestShapes. The first call tries an interstitial through shouldShowAd. With no network
     * the image is saved at once, with no ad.
     */
    private fun onSaveClicked() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            if (AdManager.adType == 1 || shouldShowAd) {
                AdManager.getInstance(this@ShapeBwActivity).showInterstitial(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad?) {
                    }

                    // Clearing shouldShowAd before re-entering means a non-1 adType takes the
                    // rotation branches on the retry instead of the interstitial again.
                    override fun onError(ad: Ad?, error: AdError?) {
                        if (shouldShowAd) shouldShowAd = false
                        onSaveClicked()
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        saveImage(false)
                        if (shouldShowAd) shouldShowAd = false
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }
                }, true)
            } else if (AdManager.adType == 2 || AdManager.adType == 4) {
                saveImage(true)
            } else {
                if (AdManager.adType == 3) {
                    AdManager.adType = AdManager.adType + 1
                } else {
                    AdManager.adType = 1
                }
                if (AdHelper.fullScreenAd != null) {
                    val intent = Intent(this@ShapeBwActivity, FullScreenAdActivity::class.java)
                    intent.putExtra("resultCode", 200)
                    startActivityForResult(intent, 200)
                } else saveImage(false)


            }
        } else {
            saveImage(false)

        }
    }

    /**
     * Nothing happens when FileUtils.getSaveFile returns null. Otherwise the view's current
     * drawing is captured and written with request code 104. The StartApp flag reaches
     * onImageSaved, where the progress bar is hidden.
     */
    private fun saveImage(isShowStartApp: Boolean) {
        val file = FileUtils.getSaveFile(this)
        if (file != null) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            if (!imageSaved) {

                val bitmap = motionImageView.capture()
                if (bitmap != null) {
                    try {
                        BitmapUtils.saveBitmap(this@ShapeBwActivity, file, bitmap, false, 104, isShowStartApp)
                        imageSaved = true
                    } catch (e: Exception) {
                        Toast.makeText(this, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        imageSaved = false
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(this, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                    imageSaved = false
                }


            }
            // Runs after every attempt that had a save file, including skipped or failed captures.
            // It removes the bichooser folder under external storage.
            BitmapUtils.deleteFolder(File(Environment.getExternalStorageDirectory().toString() + "/bichooser"))

        }
    }

    /**
     * Posts the ids of all locally stored shapes, tagged "BWShapes", and stores the parsed
     * ShapeResponse in the shared AdHelper.shapeResponse. A null body, a parse error or a network
     * failure shows the no-data dialog; its positive button shows a StartApp ad when the flag is
     * set.
     */
    private fun requestShapes(isShowStartApp: Boolean) {
        val gson = Gson()
        val shapeList = BwShapeDao().loadBwShapes(this)
        val shapeIds = ArrayList<Int>()
        for (i in 0 until shapeList.size) {
            shapeIds.add(shapeList[i].id)
        }
        val payload = AdHelper.buildPayload("BWShapes", shapeIds)
        RetrofitClient.client!!
                .create(ApiService::class.java)
                .postPayload("http://shapes.example/api/public/$packageName/BWShape", payload)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (isDestroyed) return // the editor was closed meanwhile
                        try {
                            // A null body fails this cast and lands in the catch below, so it is
                            // handled as no data.
                            val json = (response.body() as ResponseBody).string()
                            AdHelper.shapeResponse = gson.fromJson(json, ShapeResponse::class.java)
                            showShapeFragment(isShowStartApp)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            NoDataDialog.show(this@ShapeBwActivity, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                                override fun onPositive() {
                                    if (isShowStartApp) {
                                        AdManager.getInstance(this@ShapeBwActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                                    }

                                }

                                override fun onNegative() {

                                }

                                override fun onNeutral() {

                                }
                            })

                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        try {
                            NoDataDialog.show(this@ShapeBwActivity, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                                override fun onPositive() {
                                    if (isShowStartApp) {
                                        AdManager.getInstance(this@ShapeBwActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                                    }

                                }

                                override fun onNegative() {

                                }

                                override fun onNeutral() {

                                }
                            })
                            t.printStackTrace()


                        } catch (e: Exception) {

                        }
                    }

                })

    }

    /**
     * Opens the grid only when the response holds a non-empty bwShapes list and no grid is already
     * open. A null response or an empty list shows the no-data dialog instead.
     */
    private fun showShapeFragment(isShowStartApp: Boolean) {
        val shapeResponse = AdHelper.shapeResponse
        if (shapeResponse != null) {
            if (shapeResponse.bwShapes != null && AdHelper.shapeResponse!!.bwShapes!!.size != 0) {
                if (!isShapeFragmentShown) {
                    shapeFragment = ShapeGridFragment(shapeListener, false, 1, AdHelper.shapeResponse?.bwShapes!!, false, isShowStartApp)
                    val fm = supportFragmentManager
                    // The network callback can arrive after state has been saved, where plain
                    // commit() would throw. commitAllowingStateLoss lets the add go through.
                    fm.beginTransaction().add(R.id.source_fragment, shapeFragment).commitAllowingStateLoss()
                    isShapeFragmentShown = true
                }
            } else {
                NoDataDialog.show(this, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                    override fun onPositive() {
                        if (isShowStartApp) {
                            AdManager.getInstance(this@ShapeBwActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                        }

                    }

                    override fun onNegative() {

                    }

                    override fun onNeutral() {

                    }
                })
            }
        } else {
            NoDataDialog.show(this, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                override fun onPositive() {
                    if (isShowStartApp) {
                        AdManager.getInstance(this@ShapeBwActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                    }

                }

                override fun onNegative() {

                }

                override fun onNeutral() {

                }
            })
        }


    }

    /**
     * Back first closes an open shape grid. Only when no grid is visible does it ask for
     * confirmation before finishing.
     */
    override fun onBackPressed() {
        if (shapeFragment != null && shapeFragment!!.isVisible) {
            val fm = supportFragmentManager
            fm.beginTransaction().remove(shapeFragment).commit()
            isShapeFragmentShown = false
        } else {
            val backPressDialog = AlertDialog.Builder(this)
            backPressDialog.setMessage("Do You Wants to Quite Current Page Editor?")
            backPressDialog.setPositiveButton("Yes") { dialog, which ->
                System.gc()
                dialog.dismiss()
                // selectedView is held statically on ShapeAdapter. Clearing it stops it pointing
                // at a view of this finished screen.
                ShapeAdapter.selectedView = null
                finish()
            }
            backPressDialog.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
            backPressDialog.show()
        }
    }
}
