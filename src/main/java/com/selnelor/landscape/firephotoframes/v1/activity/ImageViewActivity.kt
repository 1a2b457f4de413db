/*
 * Shows saved images in a swipeable pager and lets the user share the page on screen to WhatsApp,
 * Instagram, Facebook or any app through a chooser. The images come from ViewAlbumActivity's
 * static imageList. When opened from the editor (fromFrames), that list is replaced by a one-item
 * list; otherwise the intent's mPosition picks the starting item. The current position lives in a
 * companion-object field: onPause records the page shown, and onResume builds a new
 * ImagePagerAdapter and jumps back to that page. Each page inflates a layout, adds an image view
 * and loads the file's bitmap into it with Glide.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jsibbold.zoomage.ZoomageView
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.model.ItemMeta
import com.selnelor.landscape.firephotoframes.v1.utils.AlertDialogHelper
import com.selnelor.landscape.firephotoframes.v1.utils.ExtendedViewPager
import com.selnelor.landscape.firephotoframes.v1.views.ScrollableChild
import com.startapp.android.publish.adsCommon.StartAppAd
import java.io.File

class ImageViewActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in onResume and onRestoreInstanceState, and null before either runs.
     */
    private var pagerAdapter: ImagePagerAdapter? = null
    private lateinit var alertDialogHelper: AlertDialogHelper
    /**
     * Path of the image shown, taken from the intent, from the list entry at mPosition or from the
     * saved state.
     */
    private var imgFilePath: String? = null
    /**
     * True when opened right after editing, so the list and the pager hold only this one image.
     */
    private var fromFrames = false
    private var showStartApp: Boolean = false
    /**
     * A color resource id rather than a color value, used for the bottom bar and resolved with
     * getColor below.
     */
    private var shareColor: Int = 0
    private var fromPhotoFrames: Boolean = false
    /**
     * Orientation passed in the intent. UNDEFINED leaves the orientation alone and makes pages use
     * ScrollableChild instead of ZoomageView.
     */
    private var orientation = Configuration.ORIENTATION_UNDEFINED

    @SuppressLint("WrongConstant")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_done)
        try {
            // If extras is null, the !! throws and the exception is only logged, so every field
            // keeps its default from above.
            val extras = intent.extras!!
            fromFrames = extras.getBoolean("fromFrames" ,false)
            imgFilePath = extras.getString("imgFilePath")
            shareColor = extras.getInt("shareColor", R.color.color_theme_album)
            orientation = extras.getInt("orientation", Configuration.ORIENTATION_UNDEFINED)
            showStartApp = extras.getBoolean("isShowStartApp", false)
            fromPhotoFrames = extras.getBoolean("fromPhotoFrames" ,false)
        }catch (e : Exception){
             e.printStackTrace()
        }
        if (orientation != Configuration.ORIENTATION_UNDEFINED)
            setRequestedOrientation(orientation)
        // From photo frames, the video ad also needs the requestedOrientation check and no saved
        // state, so recreating the activity doesn't show it again; otherwise isShowStartApp alone
        // decides.
        if (fromPhotoFrames) {
            if (requestedOrientation== Configuration.ORIENTATION_UNDEFINED && savedInstanceState==null && showStartApp) {
                AdManager.getInstance(this).showStartAppAd(true, StartAppAd.AdMode.VIDEO)
            }
        }
        else {
            if (showStartApp){
                AdManager.getInstance(this).showStartAppAd(true, StartAppAd.AdMode.VIDEO)
            }
        }

        if (fromFrames) {
            // A single image coming straight from the editor replaces the album list
            ViewAlbumActivity.imageList = ArrayList()
            val itemMeta = ItemMeta()
            itemMeta.path = imgFilePath!!
            ViewAlbumActivity.imageList!!.add(itemMeta)
        } else {
            // Here the album list must already be filled, and mPosition indexes it; for example, 3
            // opens the fourth image.
            val extras = intent.extras!!
            currentPosition = extras.getInt("mPosition", 0)
            imgFilePath = ViewAlbumActivity.imageList!![currentPosition].path
        }

        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        alertDialogHelper = AlertDialogHelper(this)
        if (savedInstanceState != null) {
            screenWidth = savedInstanceState.getInt("mScreenWidth")
            screenHeight = savedInstanceState.getInt("mScreenHeight")
        } else {
            // On first creation the size comes from the default display's metrics in pixels.
            screenWidth = outMetrics.widthPixels
            screenHeight = outMetrics.heightPixels
        }

        // All four share icons go to onClick, which branches on the view id.
        findViewById<ImageView>(R.id.imgWhatsApp).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgFacebook).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgInstagram).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgShare).setOnClickListener(this)


        // Saved state overrides the path and position chosen from the intent above.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentPosition")) {
            imgFilePath = savedInstanceState.getString("imgFilePath")
            currentPosition = savedInstanceState.getInt("currentPosition")
        }

        // Below API 23 (M) only getColor(int) exists; the newer overload takes a theme, and null
        // means no theme.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
            findViewById<LinearLayout>(R.id.llBottom).setBackgroundColor(resources.getColor(shareColor))
        else
            findViewById<LinearLayout>(R.id.llBottom).setBackgroundColor(resources.getColor(shareColor, null))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.view_album, menu)
        return true
    }

    override fun onBackPressed() {
        finish()
    }

    companion object {

        /**
         * Static, so it outlives the activity instance; onCreate, onPause and onClick write it,
         * and onResume and onRestoreInstanceState move the pager to it.
         */
        private var currentPosition = 0
        private var screenHeight = 0
        private var screenWidth = 0
    }

    /**
     * A fresh adapter on every resume makes the pager show the current imageList before it returns
     * to currentPosition.
     */
    override fun onResume() {
        super.onResume()
        pagerAdapter = ImagePagerAdapter(applicationContext)
        val vp = findViewById<ExtendedViewPager>(R.id.view_pager_album)
        vp.adapter = pagerAdapter
        vp.currentItem = currentPosition
    }

    // come back to the page shown (the pager builds its neighbours too, so the page built last is not the one shown)
    override fun onPause() {
        currentPosition = findViewById<ExtendedViewPager>(R.id.view_pager_album).currentItem
        super.onPause()
    }

    /**
     * Both values are read back in onCreate and in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("imgFilePath", imgFilePath)
        outState.putInt("currentPosition", currentPosition)
    }

    /**
     * Rebuilds the adapter after restoration; currentPosition was already restored from the same
     * bundle in onCreate.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey("currentPosition")) {
            imgFilePath = savedInstanceState.getString("imgFilePath")
            pagerAdapter = ImagePagerAdapter(applicationContext)
            val vp = findViewById<ExtendedViewPager>(R.id.view_pager_album)
            vp.adapter = pagerAdapter
            vp.currentItem = currentPosition
        }
    }

    override fun onClick(v: View) {
        // share the page shown
        currentPosition = findViewById<ExtendedViewPager>(R.id.view_pager_album).currentItem
        when (v.id) {
            R.id.imgWhatsApp -> shareToApp("com.whatsapp", "Whatsapp")
            R.id.imgInstagram -> shareToApp("com.instagram.android", "Instagram")
            R.id.imgFacebook -> shareToApp("com.facebook.katana", "Facebook")
            R.id.imgShare -> {
                // Generic share: an ACTION_SEND with a subject, promotional text carrying a store
                // link built from this app's packageName, and the current image, shown in a
                // chooser.
                val share = Intent(Intent.ACTION_SEND)
                share.type = "image/*"
                val shareText = resources.getString(R.string.app_name)
                share.putExtra(Intent.EXTRA_SUBJECT, shareText)
                share.putExtra(Intent.EXTRA_TEXT, "Hey!\n"
                        + "Try this small but powerful photo editing application and create "
                        + "some mesmerising photo with '" + shareText + "'" + " at\n"
                        + "https://play.google.com/store/apps/details?id="
                        + packageName + "\nThis photo has been shared" + " with you...\n")
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(ViewAlbumActivity.imageList!![currentPosition].path)))
                startActivity(Intent.createChooser(share, "Share Via"))
            }
        }
    }

    /**
     * Sends the current image to one app by package name; if that app is missing, only a toast
     * asking the user to install it appears.
     */
    private fun shareToApp(packageName: String, appName: String) {
        val share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(ViewAlbumActivity.imageList!![currentPosition].path)))
        share.type = "image/*"
        if (isPackageInstalled(packageName, this)) {
            // Setting the package limits the chooser to activities of that one app.
            share.`package` = packageName
            startActivity(Intent.createChooser(share, "Share Image"))
        } else {
            Toast.makeText(applicationContext, "Please Install $appName", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true when getPackageInfo finds the package; NameNotFoundException gives false, and
     * other exceptions propagate.
     */
    private fun isPackageInstalled(packageName: String, context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Builds one page per imageList entry; as an inner class it reads the activity's fromFrames
     * and orientation.
     */
    inner class ImagePagerAdapter(context: Context) : PagerAdapter() {

        private val mLayoutInflater: LayoutInflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        private var currentView: View? = null

        /**
         * With fromFrames the count is fixed at 1, matching the one-item list created in onCreate.
         */
        override fun getCount(): Int {
            return if (fromFrames) {
                1
            } else {
                ViewAlbumActivity.imageList!!.size
            }
        }

        /**
         * Inflates album_pager_item, adds a full-size image view to its mainView and starts an
         * asynchronous Glide bitmap load; the returned view is the key that isViewFromObject
         * compares.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            currentView = mLayoutInflater.inflate(R.layout.album_pager_item, container, false)
            val mainView = currentView!!.findViewById<RelativeLayout>(R.id.mainView)
            // The image view type depends on the orientation the activity was opened with
            val imageView: ImageView = if (orientation==Configuration.ORIENTATION_UNDEFINED) ScrollableChild(baseContext)
            else ZoomageView(baseContext)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mainView.addView(imageView)

            // The target sets the bitmap once Glide finishes, which can be after instantiateItem
            // has returned.
            val target: ImagePageTarget = ImagePageTarget(imageView)

            Glide.with(applicationContext).asBitmap().load(ViewAlbumActivity.imageList!![position].path).into(target)
            container.addView(currentView)
            return currentView!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as RelativeLayout)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
         * keeping existing ones.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Receives Glide's decoded bitmap for one page and puts it into that page's image view.
         */
        inner class ImagePageTarget(private val imageView: ImageView) : SimpleTarget<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageView.setImageBitmap(resource)
            }
        }

    }




}
