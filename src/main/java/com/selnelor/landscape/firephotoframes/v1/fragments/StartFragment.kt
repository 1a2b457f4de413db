/*
 * Hosts the start screen, which has a set of action buttons, a native banner and a horizontal row
 * of house ads. When online, house-ad data is fetched by package name, parsed with Gson into
 * AdHelper's shared state and cached as raw JSON in a file. Any network or parse failure falls
 * back to reading that file instead. The three photo buttons run through storage permission, the
 * image chooser and the cropper, then store a compressed bitmap in BitmapUtils before an editor
 * activity starts. The companion's mPendingAction carries the chosen editor across those steps,
 * and opening the album passes through an ad gate driven by AdManager.adType.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.activity.FirstActivity
import com.selnelor.landscape.firephotoframes.v1.activity.FullScreenAdActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ShapeBlurActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ShapeBwActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ViewAlbumActivity
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.model.PrivacyAdsResponse
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.utils.ActivityNavigator
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.PermissionHelper
import com.selnelor.landscape.firephotoframes.v1.views.CircleImageView
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.kbeanie.imagechooser.api.ChooserType
import com.kbeanie.imagechooser.api.ChosenImage
import com.kbeanie.imagechooser.api.ChosenImages
import com.kbeanie.imagechooser.api.ImageChooserListener
import com.kbeanie.imagechooser.api.ImageChooserManager
import com.view.recycler.listener.SpacingDecoration
import id.zelory.compressor.Compressor
import kotlinx.android.synthetic.main.fragment_start.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException

@SuppressLint("StaticFieldLeak")
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "DEPRECATION")
class StartFragment() : Fragment(), View.OnClickListener, ImageChooserListener {
    /**
     * Request type handed to ImageChooserManager; it is saved under chooser_type so the chooser
     * can be rebuilt with the same type after the fragment is recreated.
     */
    private var chooserType: Int = 0
    private var imageChooser: ImageChooserManager? = null
    /**
     * Holds the path returned by choose(), later replaced by the chosen original; it is saved
     * under orig and passed to reinitialize when the chooser must be rebuilt.
     */
    private var originalPath: String? = null
    /**
     * Built only in the secondary constructor; the empty primary constructor leaves it null, and
     * bindAd passes it to ImageLoader as it stands.
     */
    private var displayOptions: DisplayImageOptions? = null
    /**
     * Set only through the secondary constructor and invoked by the app hub buttons.
     */
    private var appsHubListener: FirstActivity.ActionCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stores the host activity in the companion so the static showBanner can reach it; this
        // must happen before showBanner is called from onViewCreated.
        mActivity = activity!!
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // mNativeView is the other companion field that showBanner needs, so it is assigned just
        // before the call.
        mNativeView = view.findViewById(R.id.nativeView)
        showBanner()

        recyclerViewAdBottom.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val itemDecoration = SpacingDecoration()
        itemDecoration.setSpacing(5)
        recyclerViewAdBottom.addItemDecoration(itemDecoration)
        // The ad row stays hidden until a non-empty advDetails list gives it an adapter, from
        // either the network or the cached file.
        layoutAdBottom.visibility = View.GONE

        val apiService = RetrofitClient.client!!.create(ApiService::class.java)
        // Offline goes straight to the cached file. Online fetches by package name, and both
        // onFailure and any exception while handling the response also fall back to the cache.
        if (ConnectivityReceiver.isNetworkAvailable) {
            apiService.getHouseAds(activity!!.packageName).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        // body() is forced non-null, so a null body, malformed JSON or a null
                        // advDetails list throws here or below and lands in the catch, which loads
                        // the cached copy instead.
                        val responseBody = response.body()!!.string()
                        AdHelper.setAdData(Gson().fromJson(responseBody, PrivacyAdsResponse::class.java))
                        if (AdHelper.getAdData() != null) {
                            if (AdHelper.getAdData()!!.fullScreenBanners != null && AdHelper.getAdData()!!.fullScreenBanners?.size != 0) {
                                // Only the first full-screen banner is kept; showAdThenOpenAlbum
                                // checks it to decide whether FullScreenAdActivity is shown.
                                AdHelper.fullScreenAd = AdHelper.getAdData()?.fullScreenBanners!!.get(0)
                            }

                            if (AdHelper.getAdData()!!.advDetails!!.size != 0) {
                                val adapter = HomeAdsAdapter(activity!!, AdHelper.getAdData()?.advDetails!!)
                                recyclerViewAdBottom.adapter = adapter
                                layoutAdBottom.visibility = View.VISIBLE
                            }

                            if (AdHelper.getAdData()?.advBackDetails != null && AdHelper.getAdData()?.advBackDetails?.size != 0) {
                                val backAds = ArrayList<PrivacyAdsResponse.AdItem>()
                                var count = 0

                                // An empty placeholder item (state 2) is inserted after every four ads
                                for (i in 0 until AdHelper.getAdData()?.advBackDetails!!.size) {
                                    // count resets only when a placeholder is added, so no
                                    // placeholder follows the last ad. For example, 8 ads give 4,
                                    // placeholder, 4 (9 items), and 9 ads give 4, placeholder, 4,
                                    // placeholder, 1 (11 items).
                                    if (count == 4) {
                                        val placeholder = PrivacyAdsResponse.AdItem()
                                        placeholder.state = 2
                                        backAds.add(placeholder)
                                        count = 0
                                    }

                                    val item = AdHelper.getAdData()?.advBackDetails!!.get(i)
                                    // Each real ad is marked state 1 in place, so the objects
                                    // inside the parsed response are changed themselves.
                                    item.state = 1
                                    backAds.add(item)
                                    ++count
                                }
                                // The padded list replaces the original on the shared AdHelper
                                // data, so later readers see state 1 ads with state 2 gaps.
                                AdHelper.getAdData()?.advBackDetails = backAds
                            }

                            // The raw body is cached rather than the padded list, so
                            // loadAdsFromFile repeats the same parsing and padding when it reads
                            // it back. The write happens only if every step above succeeded.
                            FileUtils.writeToFile(FileUtils.getHomeAdDataFile(activity!!), responseBody)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        loadAdsFromFile()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    loadAdsFromFile()
                }
            })
        } else {
            loadAdsFromFile()
        }

        linearStart.setOnClickListener(this)
        linearBlurShape.setOnClickListener(this)
        linearAppHub.setOnClickListener(this)
        linearMyAlbum.setOnClickListener(this)
        linearMoreApps.setOnClickListener(this)
        linearBWShape.setOnClickListener(this)
        btnPhotoEditor.setOnClickListener(this)
        btnBlurShape.setOnClickListener(this)
        btnAppHub.setOnClickListener(this)
        btnMyAlbum.setOnClickListener(this)
        btnMore.setOnClickListener(this)
        btnBWShape.setOnClickListener(this)
    }

    // Helper function to load ads from file
    private fun loadAdsFromFile() {
        var reader: BufferedReader? = null
        try {
            val file = FileUtils.getHomeAdDataFile(activity!!)
            reader = BufferedReader(FileReader(file))
            val builder = StringBuilder()

            var line: String? = reader.readLine()
            while (line != null) {
                builder.append(line)
                // Newlines are re-added between lines; Gson ignores this whitespace, so the parsed
                // result matches the cached body.
                builder.append("\n")
                line = reader.readLine()
            }

            AdHelper.setAdData(Gson().fromJson(builder.toString(), PrivacyAdsResponse::class.java))
            if (AdHelper.getAdData() != null) {
                if (AdHelper.getAdData()!!.fullScreenBanners != null && AdHelper.getAdData()!!.fullScreenBanners!!.size != 0) {
                    AdHelper.fullScreenAd = AdHelper.getAdData()!!.fullScreenBanners!!.get(0)
                }

                // advDetails is forced non-null; if it is absent, the exception handler below
                // hides the row.
                if (AdHelper.getAdData()!!.advDetails!!.size != 0) {
                    val adapter = HomeAdsAdapter(activity!!, AdHelper.getAdData()!!.advDetails!!)
                    recyclerViewAdBottom.adapter = adapter
                    layoutAdBottom.visibility = View.VISIBLE
                }

                if (AdHelper.getAdData()?.advBackDetails != null && AdHelper.getAdData()?.advBackDetails?.size != 0) {
                    val backAds = ArrayList<PrivacyAdsResponse.AdItem>()
                    var count = 0

                    // An empty placeholder item (state 2) is inserted after every four ads
                    for (i in 0 until AdHelper.getAdData()?.advBackDetails!!.size) {
                        if (count == 4) {
                            val placeholder = PrivacyAdsResponse.AdItem()
                            placeholder.state = 2
                            backAds.add(placeholder)
                            count = 0
                        }

                        val item = AdHelper.getAdData()?.advBackDetails!!.get(i)
                        item.state = 1
                        backAds.add(item)
                        ++count
                    }
                    AdHelper.getAdData()?.advBackDetails = backAds
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            hideAdLayout()
        } catch (e: IOException) {
            e.printStackTrace()
            hideAdLayout()
        } catch (e: Exception) {
            e.printStackTrace()
            hideAdLayout()
        } finally {
            try {
                // The reader is closed whether parsing succeeded or not; it stays null if the file
                // could not be opened, and the ?. call skips it then.
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    // Helper function to hide ad layout
    private fun hideAdLayout() {
        try {
            layoutAdBottom.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    /**
     * Buttons come in pairs, a linear container and a button that share one action. The three
     * photo actions record mPendingAction and open the chooser only once PermissionHelper reports
     * the storage permission granted; the other pairs act at once.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.linearStart || view?.id == R.id.btnPhotoEditor) {
            PermissionHelper.requestStoragePermission(activity!!,
                relSnackBar!!,
                getString(R.string.permission_read_external_storage_rationale),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        // Recorded in the companion so the value lasts until the crop result
                        // reaches onActivityResult, which picks the editor from it.
                        mPendingAction = PendingAction.PhotoEdit
                        initImageChooser()
                    }
                })
        } else if (view?.id == R.id.linearBlurShape || view?.id == R.id.btnBlurShape) {
            PermissionHelper.requestStoragePermission(activity!!,
                relSnackBar!!,
                activity!!.getString(R.string.permission_read_external_storage_rationale),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        mPendingAction = PendingAction.BLUR
                        initImageChooser()
                    }
                })
        } else if (view?.id == R.id.linearBWShape || view?.id == R.id.btnBWShape) {
            PermissionHelper.requestStoragePermission(activity!!,
                relSnackBar!!,
                activity!!.getString(R.string.permission_read_external_storage_rationale),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        mPendingAction = PendingAction.SHAPE
                        initImageChooser()
                    }
                })
        } else if (view?.id == R.id.linearAppHub || view?.id == R.id.btnAppHub) {
            // Forced non-null, because appsHubListener is set only by the secondary constructor.
            appsHubListener!!.onSelected()
        } else if (view?.id == R.id.linearMyAlbum || view?.id == R.id.btnMyAlbum) {
            showAdThenOpenAlbum()
        } else if (view?.id == R.id.linearMoreApps || view?.id == R.id.btnMore) {
            ActivityNavigator.openMoreApps(activity!!)
        }
    }

    // Helper function to show ad then open album
    private fun showAdThenOpenAlbum() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            if (AdManager.adType == 1) {
                AdManager.getInstance(activity!!).showInterstitial(object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad?) {}

                    override fun onError(ad: Ad?, adError: AdError?) {
                        // An interstitial error calls this method again, so the branch taken next
                        // depends on the value of adType at that moment.
                        showAdThenOpenAlbum()
                    }

                    override fun onAdLoaded(ad: Ad?) {}

                    override fun onAdClicked(ad: Ad?) {}

                    override fun onInterstitialDismissed(ad: Ad?) {
                        startActivity(Intent(activity, ViewAlbumActivity::class.java).putExtra("isShowStartApp", false))
                    }

                    override fun onLoggingImpression(ad: Ad?) {}
                }, true)
            } else if (AdManager.adType != 2 && AdManager.adType != 4) {
                if (AdManager.adType == 3) {
                    // For example, adType 3 becomes 4, so the next album open takes the
                    // isShowStartApp true branch; adType 0 becomes 1, so the next open tries the
                    // interstitial.
                    AdManager.adType = AdManager.adType + 1
                } else {
                    AdManager.adType = 1
                }

                if (AdHelper.fullScreenAd != null) {
                    // Request code 800 is matched in onActivityResult, which opens the album
                    // whatever result code FullScreenAdActivity returns.
                    this.startActivityForResult(Intent(this.context, FullScreenAdActivity::class.java).putExtra("resultCode", 800), 800)
                } else this.startActivity(Intent(activity, ViewAlbumActivity::class.java).putExtra("isShowStartApp", false))
            } else {
                this.startActivity(Intent(activity, ViewAlbumActivity::class.java).putExtra("isShowStartApp", true))
            }
        } else {
            this.startActivity(Intent(activity, ViewAlbumActivity::class.java).putExtra("isShowStartApp", false))
        }
    }

    // Helper function to initialize image chooser
    private fun initImageChooser() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE
        imageChooser = ImageChooserManager(this, chooserType, false)
        imageChooser!!.clearOldFiles()
        imageChooser!!.setImageChooserListener(this)

        try {
            originalPath = imageChooser!!.choose()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restores the chooser type and path saved in onSaveInstanceState, so an image result that
     * arrives after recreation can rebuild the chooser in recreateImageChooser.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type")
            }

            if (savedInstanceState.containsKey("orig")) {
                originalPath = savedInstanceState.getString("orig")
            }
        }

        Log.d(this.javaClass.name, "onActivityCreated: $originalPath T: $chooserType")
    }

    /**
     * Handles three result kinds in order: request 800 from the full-screen ad, a pick or capture
     * result from the chooser, and the cropper's result. Request 800 is checked before the result
     * code, so it opens the album even when the ad screen was cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 800) {
            this.startActivity(Intent(activity, ViewAlbumActivity::class.java).putExtra("isShowStartApp", false))
        } else if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // imageChooser is null when the fragment was recreated between launching the picker
            // and receiving its result, so it is rebuilt from the restored type and path.
            if (imageChooser == null) {
                recreateImageChooser()
            }

            // submit hands the result to the chooser library, which reports back through
            // onImageChosen or onError.
            imageChooser!!.submit(requestCode, data)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                // The cropped file is compressed into a Bitmap and stored in the shared
                // BitmapUtils field before any editor activity starts; a cancelled crop starts
                // nothing.
                BitmapUtils.bitmap = Compressor(context).compressToBitmap(File(resultUri.path))

                // NONE and MAKEUP match no editor, so they start nothing.
                when (mPendingAction) {
                    PendingAction.PhotoEdit -> {
                        startActivity(Intent(activity, ImageEditingActivity::class.java))
                    }
                    PendingAction.BLUR -> {
                        startActivity(Intent(activity, ShapeBlurActivity::class.java))
                    }
                    PendingAction.SHAPE -> {
                        startActivity(Intent(activity, ShapeBwActivity::class.java))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // Helper function to recreate image chooser
    private fun recreateImageChooser() {
        // Rebuilds the chooser with the saved chooserType and reattaches this fragment as listener
        // before reinitialize receives originalPath, so that submit can then process the pending
        // result.
        imageChooser = ImageChooserManager(this, chooserType, false)
        imageChooser!!.setImageChooserListener(this)
        imageChooser!!.reinitialize(originalPath)
    }

    /**
     * Records the original path, then starts the cropper on the thumbnail file with guidelines
     * shown. Passing this fragment routes the crop result to onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    override fun onImageChosen(image: ChosenImage) {
        Log.d(this.javaClass.name, "onImageChosen: ${image.filePathOriginal}")

        originalPath = image.filePathOriginal

        CropImage.activity(Uri.parse("file://${image.fileThumbnail}"))
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(activity!!, this)
    }

    /**
     * Left empty; only the single-image callback drives the editing flow.
     */
    override fun onImagesChosen(images: ChosenImages) {
    }

    override fun onError(reason: String) {
        // The toast is posted with runOnUiThread so it shows on the main thread, whichever thread
        // reports the error.
        activity!!.runOnUiThread {
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show()
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type")
            }

            if (savedInstanceState.containsKey("activity_result_over")) {
                originalPath = savedInstanceState.getString("orig")
            }
        }
    }

    /**
     * Saves the two values that recreateImageChooser depends on; mPendingAction lives in the
     * companion and is not written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chooser_type", chooserType)
        outState.putString("orig", originalPath)
    }

    /**
     * Names the editor to open after cropping; NONE is the starting value.
     */
    private enum class PendingAction {
        NONE, PhotoEdit, BLUR, SHAPE, MAKEUP
    }

    /**
     * Shows the advDetails list as a horizontal row of round app icons, each opening its item's
     * link when tapped.
     */
    inner class HomeAdsAdapter(private val context: Context, private val homeAdsSubDataList: ArrayList<PrivacyAdsResponse.AdItem>) : RecyclerView.Adapter<HomeAdsAdapter.AdViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
            return AdViewHolder(LayoutInflater.from(context).inflate(R.layout.home_bottom_ads_adapter_item, parent, false))
        }

        override fun onBindViewHolder(holder: AdViewHolder, position: Int) {
            // Binds by the holder's current adapter position rather than by the position argument.
            holder.bindAd(holder.adapterPosition)
        }

        override fun getItemCount(): Int {
            return homeAdsSubDataList.size
        }

        inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val iconView: CircleImageView = itemView.findViewById(R.id.imageAppIcon)
            private val layoutAd: RelativeLayout = itemView.findViewById(R.id.layoutAd)

            fun bindAd(position: Int) {
                // Icon URLs are built by appending the item's icon field to a fixed base address.
                val imageUrl = "http://images.example/${homeAdsSubDataList[position].icon}"
                try {
                    // Loads through ImageLoader with displayOptions and sets the loaded bitmap
                    // again as a drawable on completion. Out-of-memory errors and other exceptions
                    // are swallowed, leaving the view as it is.
                    ImageLoader.getInstance().displayImage(imageUrl, iconView, displayOptions, object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            super.onLoadingComplete(imageUri, view, loadedImage)
                            if (loadedImage != null) {
                                iconView.setImageDrawable(BitmapDrawable(activity?.resources, loadedImage))
                            }
                        }
                    })
                } catch (ignore: OutOfMemoryError) {
                } catch (ignore: Exception) {
                }

                // The listener captures the position passed to bindAd, so a tap opens the link of
                // the item bound there last.
                layoutAd.setOnClickListener {
                    ActivityNavigator.openLink(activity!!, homeAdsSubDataList[position].link)
                }
            }
        }
    }

    /**
     * Shared across all instances. showBanner is static and needs both lateinit fields, so calling
     * it before onCreateView and onViewCreated have set them throws, and the try swallows that
     * like any other ad failure.
     */
    companion object {
        private lateinit var mNativeView: RelativeLayout
        private lateinit var mActivity: Activity
        private var mPendingAction = PendingAction.NONE

        fun showBanner() {
            try {
                AdManager.getInstance(mActivity).showNativeAd(mActivity, mNativeView)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The empty primary constructor lets the system recreate the fragment; only this constructor
     * supplies appsHubListener and displayOptions.
     */
    @SuppressLint("ValidFragment")
    constructor(appsHubListener: FirstActivity.ActionCallback) : this() {
        this.appsHubListener = appsHubListener
        // Image options for HomeAdsAdapter: a placeholder while loading, no_image for empty or
        // failed URIs, memory and disk caching, EXIF-aware rotation and ARGB_8888 bitmaps.
        displayOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.no_image)
            .showImageOnFail(R.drawable.no_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build()
    }
}
