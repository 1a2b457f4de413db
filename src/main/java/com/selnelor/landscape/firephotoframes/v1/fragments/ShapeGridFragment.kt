/*
 * Shows a grid of shape or sticker items whose images come from fixed HTTP URLs. When an item is
 * tapped, it loads that item's overlay image and, except in mode 2, its mask image on a worker
 * thread. It then saves the item through the DAO that matches the mode and passes the URLs to the
 * listener. The constructor supplies the items, mode and flags; onViewCreated builds the
 * RecyclerView with ShapeAdapter; onStart and onStop attach and detach a banner ad view. The
 * adapter displays each icon and starts background downloads of the full images whenever a row is
 * bound.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.listeners.ImageSelectionCallback
import com.selnelor.landscape.firephotoframes.v1.dao.BlurShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.BwShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoShapeDao
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse.ShapeItem
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.view.recycler.listener.SpacingDecoration
import com.startapp.android.publish.adsCommon.StartAppAd
import java.util.ArrayList

/**
 * Everything the fragment needs arrives through the constructor, not an arguments Bundle, so
 * nothing survives when the system recreates the fragment.
 */
class ShapeGridFragment : Fragment {

    private var listener: ImageSelectionCallback? = null
    /**
     * Chooses the save path on tap: 0 uses BlurShapeDao, 1 uses BwShapeDao, 2 uses PhotoShapeDao
     * with no mask. Any other value reaches no branch, so a tap only shows and then dismisses the
     * dialog.
     */
    private var mode = 0
    /**
     * Null only when the no-argument constructor was used; onViewCreated treats that as the signal
     * to drop the fragment.
     */
    private var images: ArrayList<ShapeItem>? = null
    private var stickerMode = false
    /**
     * Forwarded to every displayImage and ImageDownloadHelper.loadImage call made while binding
     * rows.
     */
    private var cacheOnDisk = false
    /**
     * When true, a StartApp ad in automatic mode is requested each time the view is created.
     */
    private var showAd = false

    /**
     * Used when the system re-instantiates the fragment; every field keeps its default, so images
     * stays null.
     */
    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(listener: ImageSelectionCallback?, stickerMode: Boolean, mode: Int, images: ArrayList<ShapeItem>, cacheOnDisk: Boolean, showAd: Boolean) : super() {
        this.listener = listener
        this.mode = mode
        this.images = images
        this.stickerMode = stickerMode
        this.cacheOnDisk = cacheOnDisk
        this.showAd = showAd
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shape_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (images == null) { // recreated by the system, without the items it was made with: it goes
            // The early return stops a grid being built from missing items while the removal is
            // pending.
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }

        if (showAd)
            AdManager.getInstance(activity!!)
                    .showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)

        val spacingDecoration = SpacingDecoration()
        // One unit of spacing between grid cells, added before the layout manager and adapter are
        // set.
        spacingDecoration.setSpacing(1)
        view!!.findViewById<RecyclerView>(R.id.shapeRecyclerview).
                addItemDecoration(spacingDecoration)
        // Stickers are shown in a denser grid than shapes
        val cols = if (stickerMode) 8 else 4
        view!!.findViewById<RecyclerView>(R.id.shapeRecyclerview).
                layoutManager = GridLayoutManager(activity, cols, GridLayoutManager.VERTICAL, false)
        // The images!! here cannot fail, because a null list already returned above.
        view!!.findViewById<RecyclerView>(R.id.shapeRecyclerview).
                adapter = ShapeAdapter(activity!!, stickerMode, images!!)
    }

    override fun onStart() {
        // Adds the ad view from AdManager to the adView container. Any exception is swallowed so
        // that the super call below still runs and the fragment starts normally.
        try {
            view!!.findViewById<RelativeLayout>(R.id.adView).
                    addView(AdManager.getInstance(activity!!)
                            .adView())
        } catch (e: Exception) {
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Clears the container so that the next onStart can add an ad view again; this pairs with
        // the addView in onStart.
        view!!.findViewById<RelativeLayout>(R.id.adView).removeAllViews()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A single shared no-op progress listener passed to every icon load.
     */
    private object ProgressUpdateListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {
        }
    }

    /**
     * No-op callbacks; a new instance is created for every bound row.
     */
    class LoadingStateListener : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {
        }

        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
        }

        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
        }
    }


    /**
     * The mask prefetch is only for its download side effect; the result is not used here.
     */
    class PreviewPrefetchListener : SimpleImageLoadingListener() {
        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {

        }
    }

    /**
     * Same as above for the overlay prefetch.
     */
    class ThumbnailPrefetchListener : SimpleImageLoadingListener() {
        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {

        }
    }

    /**
     * An inner class, so it reads the fragment's mode, listener and cacheOnDisk directly; its own
     * images list is the one handed in by onViewCreated.
     */
    inner class ShapeAdapter(context: Context, private val isSticker: Boolean, private val images: ArrayList<ShapeItem>) : RecyclerView.Adapter<ShapeAdapter.ViewHolder>() {

        private val inflater: LayoutInflater
        private val displayOptions: DisplayImageOptions

        init {
            this.inflater = LayoutInflater.from(context)
            // Sets placeholder drawables for loading, empty URIs and failures, and caches results
            // in memory and on disk.
            this.displayOptions = DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_loading)
                    .showImageForEmptyUri(R.drawable.no_image)
                    .showImageOnFail(R.drawable.no_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build()

        }

        /**
         * The sticker flag alone picks the row layout; viewType is ignored because all rows share
         * one type.
         */
        fun createHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder: ViewHolder
            if (isSticker) {
                holder = ViewHolder(inflater.inflate(R.layout.adapter_sticker, parent, false))
            } else {
                holder = ViewHolder(inflater.inflate(R.layout.adapter_shape2, parent, false))
            }
            return holder
        }

        fun bindHolder(holder: ViewHolder, position: Int) {
            // Loads the chosen item's images off the UI thread, then stores them for the current mode and reports the selection
            holder.itemView.setOnClickListener {
                val progressDialog: ProgressDialog
                progressDialog = ProgressDialog(activity)
                progressDialog.setCancelable(false)
                progressDialog.setMessage("Saving Image ...")
                progressDialog.show()
                // The item is read at click time from the holder's current adapter position, not
                // from the position captured when the row was bound.
                val item = images!![holder.adapterPosition]
                val overlayUrl = "http://assets.example/" + item!!.frames
                // The synchronous image loads block, so they run on a new thread; all UI, DAO and
                // listener work is posted back afterwards.
                Thread {
                var overlayBitmap: Bitmap? = null
                try {
                    // OutOfMemoryError is an Error rather than an Exception, so it needs its own
                    // catch. Either failure leaves overlayBitmap null, which ends in the
                    // save_error toast.
                    overlayBitmap = ImageLoader.getInstance().loadImageSync(overlayUrl, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var maskBitmap: Bitmap? = null
                // Stays empty in mode 2, so the listener then receives an empty mask URL.
                var maskUrl = ""
                // Mode 2 has no mask image
                if (mode != 2) {
                    maskUrl = "http://assets.example/" + item!!.mask
                    try {
                        maskBitmap = ImageLoader.getInstance().loadImageSync(maskUrl, true)
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                val iconUrl = "http://assets.example/" + item!!.icon
                // post runs the block on the UI thread through the clicked view, where Toasts,
                // resources and the listener can be used.
                it.post {
                if (!isAdded) { progressDialog.dismiss(); return@post } // the screen was left meanwhile
                // Possible outcomes: with no overlay, a toast appears. Modes 0 and 1 also need the
                // mask, or they show a toast. Mode 2 saves with the overlay alone.
                if (overlayBitmap != null)
                    when (mode) {
                        0 -> if (maskBitmap != null) {
                            BlurShapeDao().insertBlurShape(context!!,
                                    item!!.id,
                                    iconUrl,
                                    overlayUrl,
                                    maskUrl)
                            if (listener != null)
                                this@ShapeGridFragment.listener!!.onShapeSelected(overlayUrl, maskUrl)
                        } else {
                            Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                        1 -> if (maskBitmap != null) {
                            BwShapeDao().insertBwShape(context!!,
                                    item!!.id,
                                    iconUrl,
                                    overlayUrl,
                                    maskUrl)
                            if (listener != null)
                                this@ShapeGridFragment.listener!!.onShapeSelected(overlayUrl, maskUrl)
                        } else {
                            Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                        2 -> {
                            // Stores only the icon and overlay URLs; then the listener gets
                            // overlayUrl and "".
                            PhotoShapeDao().insertPhotoShape(context!!,
                                    item!!.id,
                                    iconUrl,
                                    overlayUrl)
                            if (listener != null)
                                this@ShapeGridFragment.listener!!.onShapeSelected(overlayUrl, maskUrl)
                        }
                    }
                else {
                    Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()

                }
                // Reached after every branch above, including the toast paths and modes with no
                // branch, so the non-cancelable dialog always closes.
                progressDialog.dismiss()
                }
                }.start()
            }
            // The icon uses the row's bind position and the fragment's cacheOnDisk flag.
            ImageLoader.getInstance().displayImage("http://assets.example/" + images!![position].icon,
                    holder.imageView,
                    displayOptions,
                    LoadingStateListener(),
                    ProgressUpdateListener,
                    cacheOnDisk)

            // Prefetch the full-size images so a later click can load them from the cache
            if (mode != 2) {
                // Skipped in mode 2, which matches the tap handler never loading a mask in that
                // mode.
                val maskUrl = "http://assets.example/" + images!![holder.adapterPosition].mask
                ImageDownloadHelper.loadImage(maskUrl,
                        PreviewPrefetchListener(),
                        cacheOnDisk)
            }

            // Overlays are fetched in every mode, because every tap path needs one.
            val overlayUrl = "http://assets.example/" + images!![holder.adapterPosition].frames
            ImageDownloadHelper.loadImage(overlayUrl,
                    ThumbnailPrefetchListener(),
                    cacheOnDisk)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun getItemCount(): Int {
            // Throws if images is null, but the fragment only builds an adapter from a non-null
            // list.
            return images!!.size
        }


        inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

            /**
             * Points to the same root view as RecyclerView.ViewHolder's own itemView; it is the
             * view the tap handler is attached to.
             */
            val itemView: View
            val imageView: ImageView

            init {
                itemView = mView
                // Both row layouts must contain a view with id imageView, or icon loading has no
                // target.
                imageView = mView.findViewById(R.id.imageView)
            }
        }
    }
}
