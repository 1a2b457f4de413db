/*
 * Lets the user mask the photo being edited with a shape, adjust its opacity, and pass the result
 * to ImageEditingActivity. setupShapeAdapter builds a horizontal list from locally stored shapes.
 * A pick from that list, or from the server grid added by showShapeList, goes through
 * shapeSelectedCallback. The callback loads the mask, fades the current bitmap by opacity and
 * masks it into the preview view. State that must outlive one fragment instance is kept in the
 * companion object and in static fields of ImageEditingActivity, ShapeAdapter and AdHelper, which
 * is how a committed shape is restored when the view is rebuilt.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.activity.FullScreenAdActivity
import com.selnelor.landscape.firephotoframes.v1.activity.ImageEditingActivity
import com.selnelor.landscape.firephotoframes.v1.adapter.ShapeAdapter
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoShapeDao
import com.selnelor.landscape.firephotoframes.v1.listeners.ImageSelectionCallback
import com.selnelor.landscape.firephotoframes.v1.network.ConnectivityReceiver
import com.selnelor.landscape.firephotoframes.v1.api.RetrofitClient
import com.selnelor.landscape.firephotoframes.v1.api.ApiService
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse
import com.selnelor.landscape.firephotoframes.v1.utils.AlertDialogHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.NoDataDialog
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.display.ScreenMetrics
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync
import com.nostra13.universalimageloader.core.ImageLoader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.startapp.android.publish.adsCommon.StartAppAd
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap

/**
 * The host context must implement OnShapeSelectedListener, otherwise onAttach throws, so this
 * fragment can only live in such an activity.
 */
class ShapeFragment : Fragment(), View.OnClickListener {
    /**
     * Grid of server shapes. It is set only by showShapeList and stays non-null afterwards, so
     * every use also checks isVisible before removing it.
     */
    private var shapeListFragment: ShapeGridFragment? = null
    private var shapeSelectedListener: OnShapeSelectedListener? = null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Shared by the local list and the server grid so both pick paths run the same code. It is
     * created in onViewCreated, so setupShapeAdapter, which dereferences it with !!, must not run
     * before that.
     */
    private var shapeSelectedCallback: ImageSelectionCallback? = null
    private var shapeLayoutManager: LinearLayoutManager? = null
    /**
     * Unmasked source image. Fade and mask are always recomputed from it, so repeated opacity
     * changes or shape picks never stack on an already processed bitmap.
     */
    private var currentBitmap: Bitmap? = null
    private var hasShapeApplied = false
    /**
     * Mask from the last successfully loaded shape. Done publishes it as
     * ImageEditingActivity.editedBitmap and the no-shape button nulls it.
     */
    private var shapeMaskBitmap: Bitmap? = null
    // opacity taken from the seek bar (0 is treated as 1)
    private var opacity = 1
    // cache for findViewById lookups, cleared when view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    // Events to Parent Activity
    interface OnShapeSelectedListener {
        /**
         * Called from Done, only when ImageEditingActivity.previewBitmap is non-null.
         */
        fun onShapeApplied()
        /**
         * Called after the no-shape button has reset every local and static record of the shape.
         */
        fun onShapeCleared()
    }

    /**
     * Static so the committed selection survives fragment recreation. Because savedImageView holds
     * a View statically, the lint warning is suppressed.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var savedImageView: ImageView? = null
        /**
         * Paired with savedImageView: copied from ShapeAdapter.selectedId on Done and written back
         * to the adapter in onViewCreated.
         */
        private var savedSelectedId = 0
        /**
         * Path committed by Done. currentShapePath is the latest pick, which may not be committed
         * yet; onViewCreated copies this value over it, discarding an uncommitted pick.
         */
        private var previousShapePath: String = ""
        private var currentShapePath: String = ""

        fun newInstance() = ShapeFragment()
        /**
         * Passing null makes the next handleBackPress reset the adapter selection and makes
         * onViewCreated skip the restore.
         */
        fun setSavedImageView(imageView: ImageView?) {
            savedImageView = imageView
        }

        fun setCurrentShapePath(path: String) {
            currentShapePath = path
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // editedBitmap is overwritten before the previewBitmap check, so the toast path also
            // replaces it with the current mask, possibly null.
            R.id.imgShapeDone -> {
                ImageEditingActivity.editedBitmap = shapeMaskBitmap
                if (ImageEditingActivity.previewBitmap != null) {
                    ImageEditingActivity.cropEnabled = true
                    previousShapePath = currentShapePath
                    savedImageView = ShapeAdapter.selectedView
                    savedSelectedId = ShapeAdapter.selectedId
                    ImageEditingActivity.shapeOpacity = opacity
                    shapeSelectedListener?.onShapeApplied()
                } else {
                    Toast.makeText(activity, "Please Select Shape First", Toast.LENGTH_SHORT).show()
                }
            }

            R.id.moreShapeView -> showInterstitialAd()

            // Returns to the plain photo: hides the opacity controls, clears the mask in this
            // fragment, ShapeAdapter and ImageEditingActivity, then rebuilds the list after
            // selectedView was nulled.
            R.id.noShapeImageView -> {
                currentBitmap = ImageEditingActivity.originalBitmap
                val imageView = findCachedView(R.id.myTouchView1) as ImageView?
                imageView?.setImageBitmap(currentBitmap)
                val opacityLayout = findCachedView(R.id.layAdjustOpacity)
                opacityLayout?.visibility = View.GONE
                hasShapeApplied = false
                ShapeAdapter.selectedView = null
                ImageEditingActivity.cropEnabled = false
                ImageEditingActivity.editedBitmap = null
                shapeMaskBitmap = null
                savedImageView = null
                setupShapeAdapter()
                shapeSelectedListener?.onShapeCleared()
            }
        }
    }

    /**
     * Chooses by AdManager.adType how the server fetch is reached, and only when online. Types 2
     * and 4 fetch with willShowAd true, which lets the no-data dialog show an ad on its positive
     * button; every other route fetches with false.
     */
    private fun showInterstitialAd() {
        if (ConnectivityReceiver.isNetworkAvailable) {
            when (AdManager.adType) {
                1 -> AdManager.getInstance(activity!!)
                    .showInterstitial(object : InterstitialAdListener {
                        override fun onInterstitialDismissed(ad: Ad?) {
                            // The fetch waits until the interstitial is dismissed.
                            fetchShapesFromServer(false)
                        }

                        override fun onError(ad: Ad?, adError: AdError?) {
                            showInterstitialAd()
                        }

                        override fun onAdLoaded(ad: Ad?) {}
                        override fun onAdClicked(ad: Ad?) {}
                        override fun onLoggingImpression(ad: Ad?) {}
                        override fun onInterstitialDisplayed(ad: Ad?) {}
                    }, true)

                // these ad types load the shapes without showing an ad first
                2, 4 -> fetchShapesFromServer(true)
                else -> {
                    // Rotates the type for the next tap. For example, 3 becomes 4, so the next tap
                    // fetches directly; 0 or 5 becomes 1, so the next tap goes through the
                    // interstitial.
                    if (AdManager.adType == 3) {
                        AdManager.adType = AdManager.adType + 1
                    } else {
                        AdManager.adType = 1
                    }
                    // Request code 800 is the value onActivityResult checks before fetching.
                    // Without a loaded full-screen ad, the fetch happens at once.
                    if (AdHelper.fullScreenAd != null) {
                        startActivityForResult(
                            Intent(
                                context,
                                FullScreenAdActivity::class.java
                            ).putExtra("resultCode", 800),
                            800
                        )
                    } else fetchShapesFromServer(false)
                }
            }
        } else Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * resultCode is ignored, so the fetch runs however the ad activity was closed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 800) {
            fetchShapesFromServer(false)
        }
    }

    /**
     * Sends the ids of locally stored shapes, wrapped by AdHelper.buildPayload under
     * "PhotoShapes", to an endpoint built from the app package name. The parsed reply goes into
     * the shared AdHelper.shapeResponse before showShapeList reads it. Parse errors and network
     * failures both end in NoDataDialog.
     */
    private fun fetchShapesFromServer(willShowAd: Boolean) {
        val gson = Gson()
        val photoShapes = PhotoShapeDao().loadPhotoShapes(context!!)
        val shapeIds = ArrayList<Int>()
        for (i in photoShapes.indices) {
            shapeIds.add(photoShapes[i].id)
        }
        val payload: JsonObject =
            AdHelper.buildPayload("PhotoShapes", shapeIds)
        Log.e("!!!! json str=", gson.toJson(payload))
        val retrofit = RetrofitClient.client

        // Throws if RetrofitClient has no client.
        val apiService = retrofit!!.create(ApiService::class.java)
        apiService.postPayload(
            "http://app-server.example/api/public/" + activity?.packageName + "/PhotoShape", payload
        )
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    // With the fragment detached, nothing here may touch activity, so the reply is
                    // dropped.
                    if (activity == null) return // the editor was left meanwhile
                    try {
                        // A response without a body, such as an error status, throws at body()!!.
                        // The catch below then shows the no-data dialog instead of crashing.
                        val json: String = response.body()!!.string()
                        AdHelper.shapeResponse = gson.fromJson(json, ShapeResponse::class.java)
                        showShapeList(willShowAd)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        NoDataDialog.show(
                            activity!!,
                            "Shapes ",
                            object : AlertDialogHelper.AlertDialogListener {
                                override fun onPositive() {
                                    if (willShowAd)
                                        AdManager.getInstance(activity!!)
                                            .showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                                }

                                override fun onNegative() {}
                                override fun onNeutral() {}
                            })
                    }
                }

                // The try absorbs the exception from activity!! when the fragment is already
                // detached at failure time.
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    try {
                        NoDataDialog.show(
                            activity!!,
                            "Shapes ",
                            object : AlertDialogHelper.AlertDialogListener {
                                override fun onPositive() {
                                    if (willShowAd)
                                        AdManager.getInstance(activity!!)
                                            .showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                                }

                                override fun onNegative() {}
                                override fun onNeutral() {}
                            })
                        t.printStackTrace()
                    } catch (ignored: Exception) {
                    }
                }
            })
    }

    /**
     * Needs a non-null, non-empty photoShapes list, so an empty server reply is treated like a
     * failure. The grid gets the same shapeSelectedCallback, so picks from it apply exactly like
     * local picks.
     */
    private fun showShapeList(willShowAd: Boolean) {
        if (AdHelper.shapeResponse != null && AdHelper.shapeResponse!!.photoShapes != null && AdHelper.shapeResponse!!.photoShapes!!.size != 0) {
            shapeListFragment = ShapeGridFragment(
                shapeSelectedCallback, true,
                2, AdHelper.shapeResponse?.photoShapes!!, false, willShowAd
            )
            // put the downloaded shapes into the source_fragment container
            activity!!.fragmentManager!!.beginTransaction().add(R.id.source_fragment, shapeListFragment).commitAllowingStateLoss()
        } else {
            // Null response, null list or zero shapes all land here.
            NoDataDialog.show(
                activity!!,
                "Shapes ",
                object : AlertDialogHelper.AlertDialogListener {
                    override fun onPositive() {
                        if (willShowAd)
                            AdManager.getInstance(activity!!)
                                .showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
                    }

                    override fun onNegative() {}
                    override fun onNeutral() {}
                })
        }
    }

    /**
     * Returns false when it consumed the press by closing the visible server grid, and true to let
     * the host handle it. When nothing was committed with Done, it also clears the adapter's
     * static selection so an unconfirmed pick is not shown next time.
     */
    fun handleBackPress(): Boolean {
        if (shapeListFragment != null) {
            if (shapeListFragment!!.isVisible) {
                // dismiss the downloaded shape list
                activity?.fragmentManager!!.beginTransaction().remove(shapeListFragment).commit()
                return false
            }
        }
        if (savedImageView == null) {
            ShapeAdapter.selectedView = null
            ShapeAdapter.selectedId = 0
        }
        return true
    }

    /**
     * Uses activity!!, so this assumes the fragment is attached when created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenWidth = ScreenMetrics.getScreenWidth(activity!!)
        screenHeight = ScreenMetrics.getScreenHeight(activity!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shape, container, false)
    }

    /**
     * Order matters: the callback is built before the restore block and before setupShapeAdapter,
     * both of which depend on it or on the views found here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val opacityBar = view.findViewById<VerticalSeekBar>(R.id.adjustOpacity)
        // With max 255 and progress starting at 1, opacity stays within 1..255 after the zero
        // check below.
        opacityBar.max = 255
        opacityBar.progress = 1

        opacityBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Work runs only when the drag ends, so the costly fade and mask happen once per
            // gesture. For example, releasing at 0 yields opacity 1.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                opacity = seekBar!!.progress
                if (opacity == 0) opacity = 1

                val progressBar = findCachedView(R.id.progressBar) as ProgressBar
                progressBar.visibility = View.VISIBLE

                // Fade first, then mask, always starting from currentBitmap. This requires
                // currentBitmap to be non-null, since it is dereferenced with !!.
                val fadedBitmap = BitmapUtils.applyOpacity(currentBitmap!!, opacity)
                val resultBitmap = BitmapUtils.applyMask(fadedBitmap, shapeMaskBitmap)

                val imageView = findCachedView(R.id.myTouchView1) as ImageView
                imageView.setImageBitmap(resultBitmap)

                val progressBar2 = findCachedView(R.id.progressBar) as ProgressBar
                progressBar2.visibility = View.GONE
            }
        })

        // The fragment always starts from the activity's original bitmap, not from a previously
        // masked result.
        currentBitmap = ImageEditingActivity.originalBitmap
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE

        val imageView = view.findViewById<ImageView>(R.id.myTouchView1)
        imageView.setImageBitmap(currentBitmap)

        // Resets any scale left on the view so the preview starts at natural size.
        imageView.scaleX = 1.0f
        imageView.scaleY = 1.0f
        imageView.invalidate()

        shapeLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewShape)
        recyclerView.layoutManager = shapeLayoutManager
        val layout = view.findViewById<LinearLayout>(R.id.layAdjustOpacity)
        layout.visibility = View.GONE

        view.findViewById<ImageView>(R.id.noShapeImageView).setOnClickListener(this)
        view.findViewById<ImageButton>(R.id.imgShapeDone).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.moreShapeView).setOnClickListener(this)
        // The image at framePath is used as the mask. The progress bar wraps the whole synchronous
        // load-and-render step.
        shapeSelectedCallback = object : ImageSelectionCallback {
            override fun onShapeSelected(framePath: String, maskPath: String) {
                val progressBar = findCachedView(R.id.progressBar) as ProgressBar
                progressBar.visibility = View.VISIBLE
                var segmentMaskBitmap: Bitmap? = null
                try {
                    // Loads synchronously on the calling thread. An OutOfMemoryError or other
                    // failure leaves segmentMaskBitmap null, so the previous mask and preview stay
                    // as they were.
                    segmentMaskBitmap = ImageLoader.getInstance()
                        .loadImageSync(framePath, true)
                } catch (ex: OutOfMemoryError) {
                    ex.printStackTrace()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Only a loaded mask changes state: it shows the opacity controls, records the
                // path as current and re-renders with the present opacity.
                segmentMaskBitmap?.let {
                    val layout = findCachedView(R.id.layAdjustOpacity) as LinearLayout
                    layout.visibility = View.VISIBLE
                    shapeMaskBitmap = segmentMaskBitmap
                    hasShapeApplied = true
                    setCurrentShapePath(framePath)
                    val fadedBitmap =
                        BitmapUtils.applyOpacity(currentBitmap!!, opacity)
                    val resultBitmap =
                        BitmapUtils.applyMask(fadedBitmap, shapeMaskBitmap)
                    val imageView = findCachedView(R.id.myTouchView1) as ImageView
                    imageView.setImageBitmap(resultBitmap)
                }
                // Closes the server grid when the pick came from it. The local list is then
                // rebuilt even if the load failed.
                if (shapeListFragment != null && shapeListFragment!!.isVisible) activity?.fragmentManager!!.beginTransaction()
                    .remove(shapeListFragment).commit()
                setupShapeAdapter()
                val progressBar2 = findCachedView(R.id.progressBar) as ProgressBar
                progressBar2.visibility = View.GONE
            }
        }
        // Restores a shape committed by Done in an earlier instance: adapter selection, path and
        // mask. It is rendered with this instance's opacity field, which starts at 1 to match the
        // new seek bar.
        if (savedImageView != null) {
            ShapeAdapter.selectedView = savedImageView
            ShapeAdapter.selectedId = savedSelectedId
            // Copying the committed path over the current one drops any pick made without Done.
            currentShapePath = previousShapePath
            var segmentMaskBitmap: Bitmap? = null
            try {
                segmentMaskBitmap =
                    ImageLoader.getInstance().loadImageSync(currentShapePath, true)
            } catch (ex: OutOfMemoryError) {
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (segmentMaskBitmap != null) {
                shapeMaskBitmap = segmentMaskBitmap
                hasShapeApplied = true
                val fadedBitmap =
                    BitmapUtils.applyOpacity(currentBitmap!!, opacity)
                val resultBitmap =
                    BitmapUtils.applyMask(fadedBitmap, shapeMaskBitmap)
                val imageView = findCachedView(R.id.myTouchView1) as ImageView
                imageView.setImageBitmap(resultBitmap)
            }
        }
        setupShapeAdapter()
    }

    /**
     * Reloads stored shapes and asset lists on every call and replaces the adapter. It requires
     * the view to exist, because the RecyclerView cast throws on null, and it requires
     * shapeSelectedCallback to be set.
     */
    private fun setupShapeAdapter() {
        val photoShapes = PhotoShapeDao().loadPhotoShapes(context!!)
        val photoIcons = AssetLoader.photoIcons
        val photoFrames = AssetLoader.photoFrames
        val shapeAdapter = ShapeAdapter(
            activity!!,
            R.drawable.frame_stroke_visible,
            2,
            photoShapes,
            photoIcons,
            photoFrames,
            null,
            shapeSelectedCallback!!
        )
        val recyclerView = findCachedView(R.id.recyclerViewShape) as RecyclerView
        recyclerView.adapter = shapeAdapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the host as listener; a host without the interface fails fast here instead of at
        // the first Done.
        if (context is OnShapeSelectedListener) {
            shapeSelectedListener = context
        } else {
            throw RuntimeException("$context must implement OnShapeSelectedListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so Done and clear do not call a detached host.
        shapeSelectedListener = null
    }

    /**
     * Cached findViewById to reduce repeated view traversals.
     * Cache is cleared when the fragment's view is destroyed.
     */
    fun findCachedView(viewId: Int): View? {
        // The map is created lazily on first use.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        // A null entry counts as a miss, so a lookup that found nothing is retried on the next
        // call. Before a view exists it returns null without caching anything.
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached references belong to the destroyed hierarchy. Clearing them makes the next
        // view look up fresh ones.
        clearViewCache()
    }
}
