/*
 * Shows a four-column grid of the images in one overlay category. On a tap, it downloads the
 * full-size image, records it through OverlayDao and passes its URL to an OverlaySaveCallback. The
 * secondary constructor supplies the callback, the category and a disk-cache flag. onViewCreated
 * hands the category's images list to an OverlayAdapter and hides the adView container, which
 * nothing in this fragment fills. Each thumbnail loads through ImageLoader with a listener that
 * toggles its spinner. A tap runs a blocking progress dialog until ImageDownloadHelper reports
 * success or failure.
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
import com.view.recycler.listener.SpacingDecoration
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.listeners.OverlaySaveCallback
import com.selnelor.landscape.firephotoframes.v1.dao.OverlayDao
import com.selnelor.landscape.firephotoframes.v1.model.OverlayResponse
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import kotlinx.android.synthetic.main.fragment_sticker_grid.*
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage

class FragmentOverlay() : Fragment() {

    /**
     * Notified with the full-size URL after a save; when null, the download and database insert
     * still happen.
     */
    private var listener: OverlaySaveCallback? = null

    /**
     * The category whose images list feeds the grid. It stays null when the system recreates the
     * fragment through the no-argument constructor.
     */
    private var overlay: OverlayResponse.OverlayCategory? = null

    /**
     * Only affects thumbnail loading; the download on tap always requests disk caching.
     */
    private var cacheOnDisk = false

    /**
     * The only constructor that fills the fields, so they live only as long as this instance.
     */
    @SuppressLint("ValidFragment")
    constructor(
        listener: OverlaySaveCallback?,
        overlay: OverlayResponse.OverlayCategory,
        cacheOnDisk: Boolean
    ) : this() {
        this.listener = listener
        this.overlay = overlay
        this.cacheOnDisk = cacheOnDisk
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (overlay == null) { // recreated by the system, without the items it was made with: it goes
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }
        // Adds a SpacingDecoration with spacing 1 to the grid.
        SpacingDecoration().apply {
            setSpacing(1)
            stickerRecyclerview.addItemDecoration(this)
        }

        stickerRecyclerview.apply {
            // Four columns scrolling vertically; for example, 9 images lay out as rows of 4, 4 and
            // 1.
            layoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
            // Only the category's images list reaches the adapter; the rest of the category is not
            // used by the grid.
            adapter = OverlayAdapter(this@FragmentOverlay.activity!!, this@FragmentOverlay.overlay?.images!!)
        }

        // No ad view is attached in this fragment, so the shared layout's ad container is hidden.
        adView.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class OverlayAdapter(
        context: Context,
        private val items: ArrayList<OverlayResponse.OverlayCategory.OverlayImage>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        /**
         * Loading and failure placeholders match the border grid; loaded thumbnails are kept in
         * memory and on disk.
         */
        private val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_loading)
            .showImageForEmptyUri(R.drawable.no_image)
            .showImageOnFail(R.drawable.no_image)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build()

        /**
         * Every cell uses the adapter_frame layout; viewType plays no part.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because createHolder is the only source of holders.
            bindHolder(holder as OverlayImageHolder, position)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): OverlayImageHolder {
            val view = inflater.inflate(R.layout.adapter_frame, parent, false)
            return OverlayImageHolder(view)
        }

        fun bindHolder(holder: OverlayImageHolder, position: Int) {
            // Thumbnail URL is the fixed base URL plus the image's thumb path.
            ImageLoader.getInstance().displayImage(
                "http://content.frames.example/" + items.get(position).thumb,
                holder.image, displayOptions, OverlayImageListener(holder), OverlayNoProgressListener, cacheOnDisk
            )

            // Loads the full-size image, stores it and passes its URL to the callback
            holder.itemView.setOnClickListener {
                // Users cannot cancel the dialog; only the success or failure callback below
                // closes it.
                val progressDialog = ProgressDialog(activity)
                progressDialog.setCancelable(false)
                progressDialog.setMessage("Saving Image ...")
                progressDialog.show()

                // The URL and the item both come from the tap-time adapterPosition, so they
                // describe the same entry even after the list has shifted.
                val url = "http://content.frames.example/" + items.get((holder.adapterPosition)).original
                val item = items.get(holder.adapterPosition)
                val downloadListener = object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, bitmap: Bitmap?) {
                        // Past this check, context!! and resources are read while the fragment is
                        // still attached.
                        if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                        if (bitmap != null) {
                            val overlayDao = OverlayDao()
                            // Stores the item id with the same base-plus-original URL that is then
                            // handed to the callback, and does so before the callback runs.
                            overlayDao.insertOverlay(
                                context!!,
                                item.id,
                                "http://content.frames.example/" + item.original
                            )
                            progressDialog.dismiss()
                            listener?.onOverlaySelected(url)
                        }
                    }

                    // A failed load stores nothing and skips the callback; only the save_error
                    // toast is shown.
                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                        super.onLoadingFailed(imageUri, view, failReason)
                        progressDialog.dismiss()
                        Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                    }
                }

                // Disk caching is always requested for the full-size image, independent of the
                // fragment's flag.
                ImageDownloadHelper.loadImage(
                    url, downloadListener, cacheOnDisk = true
                )
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * image shows the thumbnail, and progress is the per-cell spinner.
         */
        inner class OverlayImageHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
            val image: ImageView = mView.findViewById(R.id.imageView)
            val progress: ProgressBar = itemView.findViewById(R.id.progressBar)
        }

        /**
         * Created anew on each bind and tied to that holder. It makes the spinner visible when
         * loading starts and hides it on failure or completion.
         */
        inner class OverlayImageListener(private val holder: OverlayImageHolder) : SimpleImageLoadingListener() {

            override fun onLoadingStarted(imageUri: String, view: View) {
                holder.progress.visibility = View.VISIBLE
            }

            override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
                holder.progress.visibility = View.GONE
            }

            override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                holder.progress.visibility = View.GONE
            }

        }
    }

    /**
     * A single shared no-op progress listener passed with every thumbnail request.
     */
    object OverlayNoProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {

        }
    }

}
