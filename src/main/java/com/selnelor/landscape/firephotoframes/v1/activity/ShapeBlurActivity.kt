/*
 * Lets the user put a photo inside a decorative shape laid over a blurred copy of the same photo,
 * switch shapes and save the result. At start it loads the first frame and mask, fills the
 * horizontal shape list, and after a short delay lays out a MaskImageView sized to a square copy
 * of the shared BitmapUtils.bitmap. With no photo it shows a prompt that opens the camera or
 * gallery, then a crop screen whose result rebuilds the view. Every shape pick, from the list or
 * from the downloaded-shapes fragment, goes through one callback that swaps frame and mask. The
 * "more shapes" and save buttons first run an ad step keyed on AdManager.adType, and some of these
 * steps continue through onActivityResult.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.gson.Gson
import com.kbeanie.imagechooser.api.ChosenImage
import com.kbeanie.imagechooser.api.ChosenImages
import com.kbeanie.imagechooser.api.ImageChooserListener
import com.kbeanie.imagechooser.api.ImageChooserManager
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.view.recycler.listener.SpacingDecoration
import id.zelory.compressor.Compressor
import okhttp3.ResponseBody
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.adapter.ShapeAdapter
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.dao.BlurShapeDao
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse
import com.selnelor.landscape.firephotoframes.v1.fragments.ShapeGridFragment
import com.selnelor.landscape.firephotoframes.v1.listeners.ImageSelectionCallback
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.display.ScreenMetrics
import com.selnelor.landscape.firephotoframes.v1.utils.AlertDialogHelper
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.BlurHelper
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.selnelor.landscape.firephotoframes.v1.utils.NoDataDialog
import com.selnelor.landscape.firephotoframes.v1.utils.PermissionHelper
import com.selnelor.landscape.firephotoframes.v1.utils.ShareHelper
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync
import com.selnelor.landscape.firephotoframes.v1.views.MaskImageView
import com.startapp.android.publish.adsCommon.StartAppAd
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.activity_image_shape.*
import java.io.File
import java.util.ArrayList

/**
 * Acts as its own click handler, as the listener for image chooser results and as the ShapeHelper
 * save callback through onImageSaved, so all these paths meet in the fields below.
 */
class ShapeBlurActivity : AppCompatActivity(), View.OnClickListener, ImageChooserListener, ShareHelper.SaveCallback {

    /**
     * Given to both the shape adapter and the shapes fragment, so every shape pick ends in the
     * same onShapeSelected logic.
     */
    private var shapeListener: ImageSelectionCallback? = null
    /**
     * Created once in onCreate and reused; later photos and shapes are pushed into it with
     * setBitmaps or setMask rather than by building a new view.
     */
    private lateinit var motionImageView: MaskImageView
    /**
     * Set after saveBitmap succeeds and cleared in onImageSaved; while it is true, saveImage skips
     * capturing and saving again.
     */
    private var imageSaved = false
    /**
     * Stays true until the first save's interstitial is dismissed or fails, so the first save
     * always tries an interstitial whatever adType is.
     */
    private var shouldShowAd = true
    private var shapeFragment: ShapeGridFragment? = null
    /**
     * Keeps showShapeFragment from adding a second fragment; cleared wherever the fragment is
     * removed.
     */
    private var isShapeFragmentShown = false
    /**
     * Kept with chooserType across recreation (see onSaveInstanceState) so initImagePicker can
     * rebuild the chooser when a result arrives after the activity was recreated.
     */
    private var originalPath: String? = null
    private var imagePicker: ImageChooserManager? = null
    private var chooserType: Int = 0
    private var photoBitmap: Bitmap? = null
    private var blurredBitmap: Bitmap? = null
    private var shapeLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the alpha-only copy made by extractAlpha, not the mask as loaded; the crop branch of
     * onActivityResult passes it on unchanged.
     */
    private var maskBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null
    /**
     * Assigned only in branches where BitmapUtils.bitmap is non-null, each time before it is read.
     */
    private lateinit var squareBitmap : Bitmap
    /**
     * Read once in onCreate; the width sizes the square photo and the height drives the vertical
     * placement.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    private val tag: String = "ShapeBlurActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_shape)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        screenWidth = ScreenMetrics.getScreenWidth(this)
        screenHeight = ScreenMetrics.getScreenHeight(this)

        // Reads back what onSaveInstanceState stored, under the same keys, so a camera or gallery
        // result can still be decoded after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type")
            }
            if (savedInstanceState.containsKey("orig")) {
                originalPath = savedInstanceState.getString("orig")
            }
        }

        progressBar.visibility = View.GONE
        imgSave.setOnClickListener(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            imgSave.setBackgroundColor(resources.getColor(R.color.color_theme_3d_shape, null))
        else
            imgSave.setBackgroundColor(resources.getColor(R.color.color_theme_3d_shape))
        txtConnection.text = resources.getText(R.string.enable_connection)
        txtConnection.visibility = View.GONE
        relNoImage.visibility = View.GONE

        relNoImage.setOnClickListener(this)

        // Not attached yet; it joins viewMotion only in layoutMotionView or in the crop branch of
        // onActivityResult.
        motionImageView = MaskImageView(this)
        shapeLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        recyclerViewShape.layoutManager = shapeLayoutManager
        val decoration = SpacingDecoration()
        decoration.setSpacing(5)
        recyclerViewShape.addItemDecoration(decoration)

        // Runs when a shape is picked. It loads frame and mask synchronously and replaces the
        // stored shape and redraws only if both load. In every case it closes the shapes fragment
        // if it is open. With both bitmaps it then rebuilds the list and lays the view out again
        // through setupShapeList; otherwise it only hides the progress bar.
        shapeListener = object : ImageSelectionCallback {
            override fun onShapeSelected(framePath: String, maskPath: String) {
                progressBar.visibility = View.VISIBLE
                var bitmapMask: Bitmap? = null
                var bitmapFrame: Bitmap? = null
                try {
                    // A failed load, including OutOfMemoryError, only leaves the bitmap null, and
                    // the null checks below then treat the pick as no change.
                    bitmapFrame = ImageLoader.getInstance().loadImageSync(framePath, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    bitmapMask = ImageLoader.getInstance().loadImageSync(maskPath, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                if (bitmapFrame != null && bitmapMask != null) {
                    // The mask is reduced to its alpha channel before MaskImageView gets it, the
                    // same way as in layoutMotionView.
                    maskBitmap = bitmapMask.extractAlpha()
                    frameBitmap = bitmapFrame
                    motionImageView.setMask(maskBitmap!!, frameBitmap!!)
                    motionImageView.invalidate()
                }
                // Covers picks made inside the downloaded-shapes fragment: the fragment closes as
                // soon as a shape is chosen.
                if (shapeFragment != null && shapeFragment!!.isVisible) {
                    supportFragmentManager!!.beginTransaction().remove(shapeFragment).commit()
                    isShapeFragmentShown = false
                }

                if (bitmapFrame != null && bitmapMask != null)
                    setupShapeList(bitmapFrame!!, bitmapMask!!)
                else progressBar.visibility = View.GONE
            }
        }
        moreShapeView.setOnClickListener(this)
        // Captured by the nested listeners below; setupShapeList runs only if neither load
        // returned null, otherwise the list and photo view are not set up from here.
        var frame: Bitmap?= null
        var mask: Bitmap?= null
        // Load the first frame, then the first mask, and build the shape list once both are ready
        ImageDownloadHelper.loadImage(AssetLoader.blurFrames[0], object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, bitmap: Bitmap?) {
                frame = bitmap
                ImageDownloadHelper.loadImage(AssetLoader.blurMasks[0], object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        mask = loadedImage

                        if (frame != null && mask != null) {
                            setupShapeList(frame!!, mask!!)
                        }
                    }
                }, true)
            }
        }, true)

    }

    /**
     * With a shared photo, it makes a square copy through BitmapUtils.toSquare using the screen
     * width and a blurred copy with radius 20. It gives both, with the alpha mask and the frame,
     * to MaskImageView, sizes viewMotion to the square and places it at the left edge. Without a
     * photo, it shows the pick-a-photo prompt and only stores the shape.
     */
    private fun layoutMotionView(frameBitmap: Bitmap, maskBitmap: Bitmap) {
        if (BitmapUtils.bitmap != null) {
            photoBitmap = BitmapUtils.bitmap
            squareBitmap = BitmapUtils.toSquare(BitmapUtils.bitmap!!, screenWidth)
            blurredBitmap = BlurHelper.blur(squareBitmap, 20)
            viewMotion.measure(0, 0)

            val bitmapWidth = squareBitmap.getWidth()
            val bitmapHeight = squareBitmap.getHeight()

            this.maskBitmap = maskBitmap.extractAlpha()
            this.frameBitmap = frameBitmap
            motionImageView.setBitmaps(squareBitmap, this.maskBitmap!!, this.frameBitmap!!, blurredBitmap!!, null)

            val params = RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight)
            viewMotion.layoutParams = params

            var postX = 0F
            // Center vertically in the space above the bottom bar
            var postY = ((screenHeight - bottomView.height - bitmapHeight) shr 1).toFloat()
            // Example: screenHeight 1920, a bottom bar of 200 and a 1080 square give (1920 - 200 -
            // 1080) shr 1 = 320. An 1800 square gives -80 shr 1 = -40, so the fallback puts the
            // top edge at the middle of the free space instead: 1720 shr 1 = 860.
            if(postY < 0){
                postY = ((screenHeight - bottomView.height) shr 1).toFloat()
            }
            viewMotion.x = postX
            viewMotion.y = postY

            // addView throws IllegalStateException when motionImageView already has a parent, as
            // it does when this runs again after a shape pick; the exception is swallowed and the
            // attached view, already updated through setBitmaps, stays in place.
            try {
                viewMotion.addView(motionImageView)
            } catch (e: Exception) {

            }

            progressBar.visibility = View.GONE
        } else {
            relNoImage.visibility = View.VISIBLE
            // keep the shape for a photo picked from here
            this.maskBitmap = maskBitmap.extractAlpha()
            this.frameBitmap = frameBitmap
        }
    }

    /**
     * Dispatches on request code. 100 and 200 mean the full-screen ad activity has returned to
     * openMoreShapes or onSaveClicked, and the flow continues whatever result code it gives. 291
     * and 294 are gallery and camera results, passed to the chooser only on RESULT_OK. 203 is the
     * crop result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(tag, "Chooser Type: $chooserType")

        if (requestCode == 100)
            requestShapes(false)
        else if (requestCode == 200) {
            saveImage(false)
        } else if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            // After recreation imagePicker is null, so it is rebuilt from the restored chooserType
            // and originalPath before submit.
            if (imagePicker == null) {
                initImagePicker()
            }
            imagePicker!!.submit(requestCode, data)
        } else if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri

                // The cropped file is read back as a compressed bitmap and becomes the shared
                // BitmapUtils.bitmap, replacing any earlier photo.
                val compressor = Compressor(this)
                val takenImage = compressor.compressToBitmap(File(resultUri.getPath()))

                        BitmapUtils.bitmap = takenImage
                        if (BitmapUtils.bitmap != null) {
                            // The view is detached first so that addView below can attach it
                            // again; removeView on a view that is not a child leaves the group
                            // unchanged.
                            viewMotion.removeView(motionImageView)
                            photoBitmap = BitmapUtils.bitmap
                            squareBitmap = BitmapUtils.toSquare(BitmapUtils.bitmap!!, screenWidth)
                            blurredBitmap = BlurHelper.blur(squareBitmap, 20)
                            viewMotion.measure(0, 0)

                            val bitmapWidth = squareBitmap.getWidth()
                            val bitmapHeight = squareBitmap.getHeight()

                            // Unlike layoutMotionView, this passes maskBitmap as stored, since it
                            // already holds the alpha-only copy. The branch depends on a shape
                            // having been stored by layoutMotionView or onShapeSelected before the
                            // crop returns.
                            motionImageView.setBitmaps(squareBitmap, maskBitmap!!, frameBitmap!!, blurredBitmap!!, null)

                            val params = RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight)
                            viewMotion.layoutParams = params

                            var postX = 0F
                            // Same vertical placement rule and fallback as in layoutMotionView.
                            var postY = ((screenHeight - bottomView.height - bitmapHeight) shr 1).toFloat()
                            if(postY < 0){
                                postY = ((screenHeight - bottomView.height) shr 1).toFloat()
                            }
                            Log.e("!!! postY2 = ", postY.toString())
                            viewMotion.x = postX
                            viewMotion.y = postY

                            try {
                                viewMotion.addView(motionImageView)
                            } catch (e: Exception) {

                            }
                            relNoImage.visibility = View.GONE
                            progressBar.visibility = View.GONE
                        } else {
                            relNoImage.visibility = View.VISIBLE
                        }

            }
        }
    }

    /**
     * Rebuilds the chooser with the remembered type and gives it the saved path through
     * reinitialize, so that submit can find the captured or picked file.
     */
    private fun initImagePicker() {
        imagePicker = ImageChooserManager(this, chooserType, false)
        imagePicker!!.setImageChooserListener(this)
        imagePicker!!.reinitialize(originalPath)
    }

    /**
     * Shows the bottom bar and a new ShapeAdapter over the locally stored shapes and the bundled
     * icon, frame and mask lists, wired to shapeListener, then lays out the photo view 500 ms
     * later. The delay comes right after bottomView is made visible, and layoutMotionView reads
     * bottomView.height, which is known only after a layout pass.
     */
    private fun setupShapeList(frameBitmap: Bitmap, maskBitmap: Bitmap) {
        try {
            progressBar.visibility = View.VISIBLE
        } catch (e: Exception) {

        }
        bottomView.visibility = View.VISIBLE
        val shapeList = BlurShapeDao().loadBlurShapes(this)
        val icons = AssetLoader.blurIcons
        val frames = AssetLoader.blurFrames
        val masks = AssetLoader.blurMasks
        val shapeAdapter = ShapeAdapter(this, R.drawable.shape_blur_stroke_visible, 0, shapeList, icons, frames, masks, shapeListener!!)
        recyclerViewShape.adapter = shapeAdapter
        val handler = Handler()
        handler.postDelayed({
            layoutMotionView(frameBitmap, maskBitmap)
        }, 500)

    }

    /**
     * Item 0 asks for camera permission and then storage permission before launchCamera; item 1
     * asks only for storage before launchGallery. Nothing is launched until each requested
     * permission is granted.
     */
    private fun showImageSourceDialog() {
        var items: Array<CharSequence> = arrayOf("Take Photo", "Choose from Image")
        var alertDialog = AlertDialog.Builder(this)
        alertDialog.setItems(items) { dialog, which ->
            if (which == 0) {
                PermissionHelper.requestCameraPermission(this, relSnackBar, this.getString(R.string.permission_camera_rationale), object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        PermissionHelper.requestStoragePermission(this@ShapeBlurActivity, relSnackBar, this@ShapeBlurActivity.getString(R.string.permission_read_external_storage_rationale), object : PermissionHelper.PermissionCallback {
                            override fun onGranted() {
                                launchCamera();
                            }
                        })
                    }
                })
            } else {
                PermissionHelper.requestStoragePermission(this@ShapeBlurActivity, relSnackBar, this@ShapeBlurActivity.getString(R.string.permission_read_external_storage_rationale), object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        launchGallery()
                    }
                })
            }
        }
        alertDialog.show();
    }

    /**
     * Back first closes an open shapes fragment; only when none is open does it ask before
     * leaving.
     */
    override fun onBackPressed() {
        if (shapeFragment != null && shapeFragment!!.isVisible) {
            supportFragmentManager!!.beginTransaction().remove(shapeFragment).commit()
            isShapeFragmentShown = false
        } else {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setMessage("Do You Wants to Quite Current Page Editor?")
            alertDialog.setPositiveButton("Yes") { dialog, which ->
                System.gc()
                dialog.dismiss()
                // selectedView belongs to ShapeAdapter rather than to one adapter instance, so it
                // is cleared before finishing to avoid keeping a view from this screen.
                ShapeAdapter.selectedView = null
                finish()
            }
            alertDialog.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
            alertDialog.show()
        }

    }

    /**
     * Called when a save completes. The progress and toast update go through runOnUiThread, so
     * they work from any calling thread. The viewer is started for a result with the given request
     * code, and imageSaved is reset so that a later save captures the view again.
     */
    override fun onImageSaved(activity: Activity, imgFilePath: String, saveFlag: Boolean, requestCode: Int, isShowStartApp: Boolean) {
        runOnUiThread(object : Runnable {
            override fun run() {
                progressBar.visibility = View.GONE
                Toast.makeText(activity, activity.resources.getString(R.string.save_image), Toast.LENGTH_SHORT).show()
            }
        })
        val intent = Intent(activity.applicationContext, ImageViewActivity::class.java)
        intent.putExtra("fromFrames", true)
        intent.putExtra("imgFilePath", imgFilePath)
        intent.putExtra("shareColor", R.color.color_theme_3d_shape)
        intent.putExtra("orientation", 1)
        intent.putExtra("isShowStartApp", isShowStartApp)
        activity.startActivityForResult(intent, requestCode)
        imageSaved = false
    }

    /**
     * Keeps the chooser type and path that a camera or gallery result needs after recreation;
     * onCreate reads them back under the same keys.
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
        if (savedInstanceState != null && savedInstanceState.containsKey("activity_result_over")) {
            originalPath = savedInstanceState.getString("orig")
        }
    }

    /**
     * chooserType is set before choose so that a recreated activity rebuilds the same kind of
     * chooser; the value choose() returns is kept in originalPath for reinitialize.
     */
    private fun launchGallery() {
        chooserType = 291
        imagePicker = ImageChooserManager(this, 291, false)
        imagePicker!!.setImageChooserListener(this)
        try {
            originalPath = imagePicker!!.choose()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors launchGallery with type 294; if choose throws, the error is only logged and
     * originalPath keeps its previous value.
     */
    private fun launchCamera() {
        chooserType = 294
        imagePicker = ImageChooserManager(this, chooserType, false)

        imagePicker!!.setImageChooserListener(this)
        try {
            originalPath = imagePicker!!.choose()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * relNoImage is the no-photo prompt, so tapping it opens the camera/gallery choice.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.moreShapeView -> {
                openMoreShapes()
            }
            R.id.imgSave -> {
                onSaveClicked()
            }
            R.id.relNoImage -> {
                showImageSourceDialog()
            }

        }
    }

    /**
     * Fetches shapes after the ad step chosen by AdManager.adType, and only shows a message when
     * offline. Type 1 shows an interstitial and fetches once it is dismissed; on an ad error the
     * whole method runs again. Types 2 and 4 fetch at once with isShowStartApp true. Type 3 moves
     * to 4, and any other value resets to 1. Both then open FullScreenAdActivity with request 100
     * if AdHelper.fullScreenAd exists, so the fetch happens in onActivityResult; otherwise they
     * fetch at once.
     */
    private fun openMoreShapes() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            if ((AdManager.adType) == 1) {
                AdManager.getInstance(this).showInterstitial(object : InterstitialAdListener {
                    override fun onInterstitialDismissed(ad: Ad?) {
                        requestShapes(false)
                    }

                    override fun onError(ad: Ad?, adError: AdError?) {
                        openMoreShapes()
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {

                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onAdLoaded(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }

                }, true)
            } else if (((AdManager.adType) == 2) || ((AdManager.adType) == 4)) {
                requestShapes(true)
            } else if ((AdManager.adType) == 3) {
                // Example: a call with adType 3 leaves it at 4, so the next call takes the branch
                // above and fetches directly.
                AdManager.adType = AdManager.adType + 1
                if (AdHelper.fullScreenAd != null) {
                    val intent = Intent(this, FullScreenAdActivity::class.java)
                    intent.putExtra("resultCode", 100)
                    startActivityForResult(intent, 100)
                } else requestShapes(false)
            } else {
                AdManager.adType = 1
                if (AdHelper.fullScreenAd != null) {
                    val intent = Intent(this, FullScreenAdActivity::class.java)
                    intent.putExtra("resultCode", 100)
                    startActivityForResult(intent, 100)
                } else requestShapes(false)
            }
        } else {
            Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show()

        }
    }


    /**
     * Follows the same ad sequence as openMoreShapes but ends in saveImage and uses request 200.
     * While shouldShowAd is true, an interstitial is tried first whatever the adType. When
     * offline, the image is saved at once with no ad.
     */
    private fun onSaveClicked() {
        if (ConnectivityReceiver.isNetworkAvailable) {

            if ((AdManager.adType) == 1 || shouldShowAd) {
                AdManager.getInstance(this).showInterstitial(object : InterstitialAdListener {
                    override fun onInterstitialDismissed(ad: Ad?) {
                        saveImage(false)
                        if (shouldShowAd)
                            shouldShowAd = false
                    }

                    // shouldShowAd is cleared before the retry, so the next call goes to the
                    // adType branches unless adType is 1.
                    override fun onError(ad: Ad?, adError: AdError?) {

                        if (shouldShowAd)
                            shouldShowAd = false
                        onSaveClicked()

                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {

                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onAdLoaded(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }

                }, true)
            } else if (((AdManager.adType) == 2) || ((AdManager.adType) == 4)) {
                saveImage(true)
            } else if ((AdManager.adType) == 3) {
                AdManager.adType = AdManager.adType + 1
                if (AdHelper.fullScreenAd != null) {
                    val intent = Intent(this, FullScreenAdActivity::class.java)
                    intent.putExtra("resultCode", 200)
                    startActivityForResult(intent, 200)
                } else saveImage(false)
            } else {
                AdManager.adType = 1
                if (AdHelper.fullScreenAd != null) {
                    val intent = Intent(this, FullScreenAdActivity::class.java)
                    intent.putExtra("resultCode", 200)
                    startActivityForResult(intent, 200)
                } else saveImage(false)
            }
        } else {
            saveImage(false)
        }
    }

    /**
     * Does nothing without a target file from FileUtils.getSaveFile. Otherwise it captures
     * MaskImageView and hands the bitmap to BitmapUtils.saveBitmap with request code 104 and the
     * ad flag. A capture or save failure shows an error toast and leaves imageSaved false, so a
     * later tap tries again.
     */
    private fun saveImage(isShowStartApp: Boolean) {
        val file = FileUtils.getSaveFile(this)
        if (file != null) {
            progressBar.visibility = View.VISIBLE

            if (!imageSaved) {
                val bitmap = motionImageView.capture()
                if (bitmap != null) {
                    try {
                        BitmapUtils.saveBitmap(this, file, bitmap, false, 104, isShowStartApp)
                        imageSaved = true
                    } catch (e: Exception) {
                        Toast.makeText(this, this.resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        imageSaved = false
                        e.printStackTrace()
                    }

                } else {
                    Toast.makeText(this, this.resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                    imageSaved = false
                }
            }
            // Runs after every save attempt that had a target file, whether or not it succeeded,
            // and removes the "bichooser" folder from external storage.
            BitmapUtils.deleteFolder(File(Environment.getExternalStorageDirectory().toString() + "/bichooser"))
        }
    }


    /**
     * Sends the IDs of the shapes already stored locally, wrapped by AdHelper.buildPayload under
     * "BlurShapes", to a shapes endpoint whose path includes this app's package name, and parses
     * the raw body itself. A parsed ShapeResponse is stored in AdHelper.shapeResponse and then
     * displayed through showShapeFragment.
     */
    private fun requestShapes(isShowStartApp: Boolean) {
        val gson = Gson()
        val shapeList = BlurShapeDao().loadBlurShapes(this)
        val shapeIds = ArrayList<Int>()
        for (i in shapeList.indices) {
            shapeIds.add(shapeList.get(i).id)
        }
        var payload = AdHelper.buildPayload("BlurShapes", shapeIds)
        var retrofit = RetrofitClient.client
        var call: Call<ResponseBody> = retrofit!!.create(ApiService::class.java).postPayload("http://api.example/api/public/" + packageName + "/BlurShape", payload)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (isDestroyed) return // the editor was closed meanwhile
                try {

                    // A null body (through !!) or malformed JSON throws here and ends in the
                    // no-data dialog below, just as a network failure does.
                    var jsonString = response.body()!!.string()
                    var model = gson.fromJson(jsonString, ShapeResponse::class.java)
                    AdHelper.shapeResponse = model

                    showShapeFragment(isShowStartApp)
                } catch (e: Exception) {
                    e.printStackTrace()
                    NoDataDialog.show(this@ShapeBlurActivity, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                        override fun onPositive() {
                            // Only the adType 2 and 4 branch of openMoreShapes passes true, so the
                            // dialog shows the StartApp ad only for those requests.
                            if (isShowStartApp)
                                AdManager.getInstance(this@ShapeBlurActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                        }

                        override fun onNegative() {

                        }

                        override fun onNeutral() {

                        }

                    })
                }
            }

            // Network errors show the same no-data dialog; the stack trace is only logged.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                try {
                    NoDataDialog.show(this@ShapeBlurActivity, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                        override fun onPositive() {
                            if (isShowStartApp)
                                AdManager.getInstance(this@ShapeBlurActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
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
     * Needs a stored response with at least one blur shape and shows the no-data dialog otherwise.
     * The fragment receives shapeListener, so a pick inside it goes through onShapeSelected, which
     * also removes the fragment.
     */
    private fun showShapeFragment(isShowStartApp: Boolean) {
        if (AdHelper.shapeResponse != null && AdHelper.shapeResponse!!.blurShapes != null && AdHelper.shapeResponse!!.blurShapes!!.size != 0) {
            if (!isShapeFragmentShown) {
                shapeFragment = ShapeGridFragment(shapeListener, false, 0, AdHelper.shapeResponse?.blurShapes!!, false, isShowStartApp)
                // commitAllowingStateLoss lets the transaction go through when this runs from a
                // network callback after the activity's state was saved, where commit would throw.
                supportFragmentManager!!.beginTransaction().add(R.id.source_fragment, shapeFragment).commitAllowingStateLoss()
                isShapeFragmentShown = true
            }
        } else {
            NoDataDialog.show(this, "Shapes ", object : AlertDialogHelper.AlertDialogListener {
                override fun onPositive() {
                    if (isShowStartApp)
                        AdManager.getInstance(this@ShapeBlurActivity).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                }

                override fun onNegative() {

                }

                override fun onNeutral() {

                }

            })
        }
    }


    /**
     * The cropper receives the chooser's thumbnail file rather than the full image, turned into a
     * file URI.
     */
    override fun onImageChosen(image: ChosenImage) {
        // crop the picked photo, as the start screen does; the crop comes back as 203
        CropImage.activity(Uri.parse("file://" + image.fileThumbnail))
                .setGuidelines(CropImageView.Guidelines.ON).start(this)

    }

    override fun onImagesChosen(images: ChosenImages) {

    }

    /**
     * Chooser errors are dropped without showing any message.
     */
    override fun onError(reason: String) {

    }

}
