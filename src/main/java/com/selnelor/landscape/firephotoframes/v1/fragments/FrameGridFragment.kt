/*
 * Shows a four-column grid of frame thumbnails taken from a FramesResponse. Tapping a cell
 * downloads the full image, records it through FrameDao, and hands its URL to the
 * FrameSelectedListener. The data comes only through the four-argument constructor. When the
 * system recreates the fragment with the no-argument constructor, frameData is null and the
 * fragment removes itself. A banner ad is attached in onStart and detached in onStop, and a
 * StartApp ad may be shown when the view is created.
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
import android.widget.ProgressBar
import android.widget.Toast
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.dao.FrameDao
import com.selnelor.landscape.firephotoframes.v1.model.FramesResponse
import com.selnelor.landscape.firephotoframes.v1.listeners.FrameSelectedListener
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.view.recycler.listener.SpacingDecoration
import com.startapp.android.publish.adsCommon.StartAppAd
import kotlinx.android.synthetic.main.fragment_sticker_grid.*

class FrameGridFragment : Fragment {
    private var listener: FrameSelectedListener? = null
    private var frameData: FramesResponse? = null
    // Passed as the final argument of the displayImage extension for every thumbnail.
    private var cacheOnDisk: Boolean = false
    // When true, a StartApp ad is shown each time the view is created, not just once.
    private var showAd: Boolean = false

    @SuppressLint("ValidFragment")
    constructor(listener: FrameSelectedListener?, frameData: FramesResponse, cacheOnDisk: Boolean, showAd: Boolean) : super() {
        this.listener = listener
        this.frameData = frameData
        this.cacheOnDisk = cacheOnDisk
        this.showAd = showAd
    }

    // Leaves frameData null, which makes onViewCreated remove the fragment.
    constructor() : super()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (frameData == null) { // recreated by the system, without the items it was made with: it goes
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }
        if (showAd) {
            AdManager.getInstance(activity!!).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
        }

        // Four columns scrolling vertically, with one unit of spacing between cells.
        var gridLayoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setSpacing(1)
        stickerRecyclerview.addItemDecoration(spacingDecoration)
        stickerRecyclerview.layoutManager = gridLayoutManager
        // Throws if the response holds no frames list.
        val frameAdapter = FrameAdapter(activity!!, frameData?.frames!!)
        stickerRecyclerview.adapter = frameAdapter

    }

    override fun onStart() {
        try {
            // Any exception from getting or adding the ad view is swallowed, so the fragment still
            // starts, just without a banner.
            adView.addView(AdManager.getInstance(activity!!).adView())
        } catch (ignored: Exception) {
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Emptying the container here lets the next onStart add the ad view again without stacking
        // banners.
        adView.removeAllViews()
    }

    // A progress listener that ignores progress updates.
    private object NoOpProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {
        }
    }

    // Keeps the holder's spinner visible while its thumbnail loads and hides it on both success
    // and failure.
    class FrameImageListener internal constructor(private val holder: FrameAdapter.FrameViewHolder) : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {
            holder.progressBar.visibility = View.VISIBLE
        }

        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
            holder.progressBar.visibility = View.GONE
        }

        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
            holder.progressBar.visibility = View.GONE
        }
    }

    inner class FrameAdapter(context: Context, private val items: ArrayList<FramesResponse.FrameItem>) : RecyclerView.Adapter<FrameAdapter.FrameViewHolder>() {
        private val inflater = LayoutInflater.from(context)
        private val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()

        override fun getItemCount(): Int {
            // Both branches give items.size.
            return if (items.isEmpty()) 0 else items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FrameViewHolder {
            val view = inflater.inflate(R.layout.adapter_frame, parent, false)
            return FrameViewHolder(view)
        }

        private fun bindHolder(holder: FrameViewHolder, position: Int) {
            // The thumbnail URL is the server root plus the item's thumb path, loaded with the
            // shared options and a per-holder spinner listener.
            ImageLoader.getInstance().displayImage(
                    "http://frames-server.example/" + items[position].thumb,
                    holder.imageView, displayOptions, FrameImageListener(holder), NoOpProgressListener, cacheOnDisk
            )
            // Each bind replaces the previous click listener, so a recycled holder acts only on
            // its current item.
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val progressDialog = ProgressDialog(activity)
                    progressDialog.setCancelable(false)
                    progressDialog.setMessage("Saving Image ...")
                    progressDialog.show()
                    // Reads the position at click time rather than the bound position, so the
                    // tapped item matches the current list.
                    val item = items[holder.adapterPosition]
                    val url = "http://frames-server.example/" + item.original
                    val downloadListener = object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            // If the fragment was detached during the download, only the dialog is
                            // closed; nothing is saved and the listener is not called.
                            if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                            if (loadedImage != null) {
                                val frameDao = FrameDao()
                                // The frame is recorded before the dialog closes and the listener
                                // receives the full-size URL.
                                frameDao.insertFrame(context!!, item.id, url)
                                progressDialog.dismiss()
                                listener?.onFrameSelected(url)
                            }
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            // Same detached check as on success, so no resources or toast are used
                            // after leaving.
                            if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                            super.onLoadingFailed(imageUri, view, failReason)
                            progressDialog.dismiss()
                            Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The dialog stays up, non-cancelable, until one of the callbacks above
                    // dismisses it.
                    ImageDownloadHelper.loadImage(url, downloadListener, true)

                }
            })

        }

        /**
         * Looks up the image, spinner and root view once per holder, so binding does not search
         * the layout again.
         */
        inner class FrameViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            val rootView: View = mView
            val imageView: ImageView = mView.findViewById(R.id.imageView)
            val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        }

        /**
         * All binding work is done in bindHolder.
         */
        override fun onBindViewHolder(holder: FrameViewHolder, position: Int) {
            bindHolder(holder, position)
        }
    }
}
