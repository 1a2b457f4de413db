/*
 * Shows border thumbnails in a four-column grid and, when one is tapped, downloads its full-size
 * image, records it through PhotoBorderDao and passes its address to the listener. The items,
 * listener, disk-cache flag and ad flag arrive only through the argument constructor, and
 * onViewCreated builds the RecyclerView from them. BorderAdapter loads each thumbnail with
 * Universal Image Loader, and BorderImageListener shows the cell's progress bar while that load
 * runs. A tap blocks the screen with a progress dialog until the download completes or fails.
 * onStart puts the AdManager banner into the adView container and onStop empties that container,
 * so the two calls work as a pair.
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
import android.widget.RelativeLayout
import android.widget.Toast
import com.view.recycler.listener.SpacingDecoration
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoBorderDao
import com.selnelor.landscape.firephotoframes.v1.model.BorderResponse.BorderItem
import com.selnelor.landscape.firephotoframes.v1.listener.PhotoBorderSelectedListener
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.startapp.android.publish.adsCommon.StartAppAd
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage

class PhotoBorderFragment : Fragment {

    /**
     * May be null; a tap then still downloads and stores the border, but no one is told which
     * border was chosen.
     */
    private var listener: PhotoBorderSelectedListener? = null
    /**
     * Null only after the no-argument constructor; onViewCreated uses that null to spot a system
     * recreation.
     */
    private var borders: ArrayList<BorderItem?>? = null
    /**
     * Passed as the last argument of each thumbnail displayImage call; the full-size download on
     * tap always passes true instead.
     */
    private var cacheOnDisk = false
    /**
     * When true, a StartApp ad is requested every time the view is created, not only the first
     * time.
     */
    private var showAd = false

    @SuppressLint("ValidFragment")
    constructor(listener: PhotoBorderSelectedListener?, borders: ArrayList<BorderItem?>, cacheOnDisk: Boolean, showAd: Boolean) {
        this.listener = listener
        this.borders = borders
        this.cacheOnDisk = cacheOnDisk
        this.showAd = showAd
    }

    /**
     * Used when the system rebuilds the fragment, so every field keeps its default and borders
     * stays null.
     */
    constructor() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (borders == null) { // recreated by the system, without the items it was made with: it goes
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }
        if (showAd) {
            AdManager.getInstance(activity!!).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
        }
        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setSpacing(1)
        requireView().findViewById<RecyclerView>(R.id.stickerRecyclerview).addItemDecoration(spacingDecoration)
        // Four equal columns scrolling vertically; with 10 borders this gives rows of 4, 4 and 2.
        requireView().findViewById<RecyclerView>(R.id.stickerRecyclerview).setLayoutManager(GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false))
        // The adapter gets the same list object, not a copy.
        val borderAdapter = BorderAdapter(activity!!, borders!!)
        requireView().findViewById<RecyclerView>(R.id.stickerRecyclerview).setAdapter(borderAdapter)
    }

    internal inner class BorderAdapter(context: Context, items: ArrayList<BorderItem?>) : RecyclerView.Adapter<BorderAdapter.BorderViewHolder>() {
        private val inflater: LayoutInflater
        private val items: ArrayList<BorderItem?>
        private val displayOptions: DisplayImageOptions
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BorderViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: BorderViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        /**
         * viewType is ignored, so every cell uses the adapter_frame layout.
         */
        private fun createHolder(parent: ViewGroup, viewType: Int): BorderViewHolder {
            val view = inflater.inflate(R.layout.adapter_frame, parent, false)
            return BorderViewHolder(view)
        }

        /**
         * A new click listener is set on every bind and replaces the one from the holder's earlier
         * item, so a recycled cell never reacts as its old border.
         */
        private fun bindHolder(holder: BorderViewHolder, position: Int) {
            ImageLoader.getInstance().displayImage("http://assets.frames.example/" + items[position]!!.thumb, holder.imageView, displayOptions, BorderImageListener(holder), BorderProgressListener, cacheOnDisk)
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val progressDialog = ProgressDialog(activity)
                    progressDialog.setCancelable(false)
                    progressDialog.setMessage("Saving Image ...")
                    progressDialog.show()
                    // The position is read when the click happens, not when the cell was bound, so
                    // the item follows the cell if the list shifted in between.
                    val item = items[holder.getAdapterPosition()]
                    val url = "http://assets.frames.example/" + item!!.original
                    // The full-size image is fetched from the original field, while the grid shows
                    // thumb; the final true differs from the thumbnail cacheOnDisk flag.
                    ImageDownloadHelper.loadImage(url, object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                            // The bitmap is only checked, not kept; what gets stored and handed on
                            // is the url.
                            if (loadedImage != null) {
                                val dao = PhotoBorderDao()
                                // The border is recorded under its id before the dialog closes and
                                // before the listener hears of it.
                                dao.insertPhotoBorder(context!!, item.id, url)
                                progressDialog.dismiss()
                                if (listener != null) {
                                    listener!!.onPhotoBorderSelected(url)
                                }
                            }
                        }

                        // On failure the dialog closes and the save_error text is shown; nothing
                        // is stored and the listener is not called.
                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                            super.onLoadingFailed(imageUri, view, failReason)
                            progressDialog.dismiss()
                            Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                    }, true)
                }
            })
        }

        /**
         * Looks up the cell's views once, so binding does not search the layout again.
         */
        internal inner class BorderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            val rootView: View
            val imageView: ImageView
            val progressBar: ProgressBar

            init {
                rootView = mView
                imageView = mView.findViewById(R.id.imageView)
                progressBar = itemView.findViewById(R.id.progressBar)
            }
        }

        /**
         * One listener per bind, tied to its holder: the spinner shows when loading starts and
         * hides on either failure or completion.
         */
        internal inner class BorderImageListener(private val holder: BorderViewHolder) : SimpleImageLoadingListener() {
            override fun onLoadingStarted(imageUri: String, view: View) {
                holder.progressBar.setVisibility(View.VISIBLE)
            }

            override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
                holder.progressBar.setVisibility(View.GONE)
            }

            override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                holder.progressBar.setVisibility(View.GONE)
            }
        }

        /**
         * The options are built once per adapter: img_loading is shown while loading, no_image for
         * an empty address or a failed load, and results are cached in memory and on disk.
         */
        init {
            this.items = items
            inflater = LayoutInflater.from(context)
            displayOptions = DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_loading)
                    .showImageForEmptyUri(R.drawable.no_image)
                    .showImageOnFail(R.drawable.no_image)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build()
        }
    }

    /**
     * Ignores progress; a single object is shared by every cell.
     */
    internal object BorderProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {}
    }

    /**
     * Any exception while adding the banner is dropped, so the fragment still starts without it.
     */
    override fun onStart() {
        try {
            requireView().findViewById<RelativeLayout>(R.id.adView).addView(AdManager.getInstance(activity!!).adView())
        } catch (ex: Exception) {
        }
        super.onStart()
    }

    /**
     * The container is emptied on every stop, so the next onStart adds the banner into an empty
     * container.
     */
    override fun onStop() {
        super.onStop()
        requireView().findViewById<RelativeLayout>(R.id.adView).removeAllViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
