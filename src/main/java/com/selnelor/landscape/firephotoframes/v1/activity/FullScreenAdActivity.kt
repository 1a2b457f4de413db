/*
 * Shows a full-screen image ad described by AdHelper.fullScreenAd. The banner image is loaded
 * through Universal Image Loader and set as the background of imgFullAd, with a fallback image on
 * failure and the progress bar hidden either way. Tapping the image opens the ad link, and the
 * close button just closes. Both paths return responseCode, read from the launching intent, as the
 * activity result before finishing.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.utils.ActivityNavigator
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.loadImage
import com.selnelor.landscape.firephotoframes.v1.views.CustomImageView

class FullScreenAdActivity : AppCompatActivity() {
    /**
     * Returned through setResult, and stays 0 when the intent has no extras or no responseCode
     * key.
     */
    private var responseCode: Int = 0
    private val viewCache: HashMap<Int, View?> by lazy { hashMapOf<Int, View?>() }


    /**
     * Same caching setup as the start screen, but with full-screen variants of the loading and
     * fallback images.
     */
    private val imageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading_full)
            .showImageForEmptyUri(R.drawable.no_image_full)
            .showImageOnFail(R.drawable.no_image_full)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_screen_ad)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        try {
            val extras = intent.extras
            // With no extras, the !! throws, the catch prints the error, and responseCode keeps 0.
            responseCode = extras!!.getInt("responseCode", 0)


        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        (findCachedView(R.id.imgFullAd) as CustomImageView).setOnTouchListener { v, event ->


            // one tap opens the ad once
            if (event.action != MotionEvent.ACTION_UP || AdHelper.fullScreenAd?.link == null) return@setOnTouchListener true
            // The listener returns true for every event, so the image consumes all touches; only
            // ACTION_UP with a non-null link opens the ad, which keeps one tap to one open.
            var link = AdHelper.fullScreenAd?.link
            // The null check above makes the !! succeed here.
            ActivityNavigator.openLink(this@FullScreenAdActivity, link!!);
            // The result must be set before finish so the caller receives responseCode.
            setResult(responseCode)
            finish()
            true
        }
        (findCachedView(R.id.imgClose) as ImageView).apply {
            // Closing returns the same code as tapping the ad.
            setOnClickListener {
                setResult(responseCode)
                finish()
            }
        }


        // Builds the image address from a fixed base followed by the ad's banner value.
        var url = "http://ads.example/" + AdHelper.fullScreenAd?.banner
        try {
            ImageLoader.getInstance().loadImage(url, imageOptions, object : SimpleImageLoadingListener() {

                // Draws the bitmap as the view's background, using setBackgroundDrawable below API
                // 16 and the background property from API 16 on.
                override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap?) {

                    (findCachedView(R.id.progressBar1) as ProgressBar).setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                        (findCachedView(R.id.imgFullAd) as CustomImageView).setBackgroundDrawable(BitmapDrawable(resources, loadedImage));
                    } else {


                        (findCachedView(R.id.imgFullAd) as CustomImageView).background = BitmapDrawable(resources, loadedImage)
                    }
                }

                // Falls back to no_image_full, using the theme-aware getDrawable overload from API
                // 21 and the older overload before it.
                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                    (findCachedView(R.id.progressBar1) as ProgressBar).setVisibility(View.GONE);
                    var noImage: Drawable;
                    // The two-argument getDrawable exists only from API 21, hence the split.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        noImage = resources.getDrawable(R.drawable.no_image_full)
                    } else {
                        noImage = resources.getDrawable(R.drawable.no_image_full, null)

                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {


                        (findCachedView(R.id.imgFullAd) as CustomImageView).setBackgroundDrawable(noImage);
                    } else {

                        (findCachedView(R.id.imgFullAd) as CustomImageView).background = noImage
                    }
                }
            }, false);
        } catch (ex: OutOfMemoryError) {
            (findCachedView(R.id.progressBar1) as ProgressBar).setVisibility(View.GONE);
        } catch (ex: Exception) {
            (findCachedView(R.id.progressBar1) as ProgressBar).setVisibility(View.GONE);
        }
    }

    /**
     * Returns cached views by id, repeating findViewById for ids that resolved to null.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache.getOrPut(viewId, { findViewById<View>(viewId) })
    }

}
