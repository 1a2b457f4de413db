/*
 * Shows one sticker category as an eight-column grid of remotely loaded thumbnails and, when a
 * cell is tapped, downloads the full image, records it in StickerStore and reports its URL to the
 * listener. The listener, the category and the caching flag come only through the second
 * constructor, so the empty one leaves the category null and onViewCreated removes the fragment.
 * StickerAdapter builds each image URL from a fixed base plus the item's original path and hands
 * it to the displayImage helper with the no-op listeners and the flag. A tap shows a blocking
 * progress dialog that the download callbacks close.
 */
package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.dao.StickerStore
import com.selnelor.landscape.firephotoframes.v1.model.StickerResponse
import com.selnelor.landscape.firephotoframes.v1.listeners.StickerSelectedListener
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.view.recycler.listener.SpacingDecoration
import java.util.ArrayList

class FragmentSticker : Fragment {

    private var listener: StickerSelectedListener? = null
    /**
     * Set only by the second constructor, so null here means the system rebuilt the fragment with
     * the empty constructor.
     */
    private var stickerData: StickerResponse.StickerCategory? = null
    /**
     * Passed unchanged to every displayImage call in the adapter; the adapter's own
     * DisplayImageOptions request disk caching regardless.
     */
    private var cacheOnDisk: Boolean = false

    /**
     * The system uses this constructor when it rebuilds the fragment, which leaves all three
     * fields at their defaults.
     */
    constructor() : super()

    /**
     * Lint warns because arguments given here live only in fields and are lost when the system
     * recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    constructor(listener: StickerSelectedListener?, stickerData: StickerResponse.StickerCategory, cacheOnDisk: Boolean) : super() {
        this.listener = listener
        this.stickerData = stickerData
        this.cacheOnDisk = cacheOnDisk
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_sticker_grid, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (stickerData == null) { // recreated by the system, without the items it was made with: it goes
            fragmentManager.beginTransaction().remove(this).commit()
            return
        }

        val spacingDecoration = SpacingDecoration()
        spacingDecoration.setSpacing(1)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.stickerRecyclerview)
        recyclerView.addItemDecoration(spacingDecoration)

        // Eight columns filled row by row: for 20 stickers that makes three rows, the last holding
        // four.
        val layoutManager = GridLayoutManager(activity, 8, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        // stickerData was checked non-null above and activity exists while the view is being
        // created; the images list itself must not be null.
        val adapter = StickerAdapter(activity!!, stickerData?.images!!)
        recyclerView.adapter = adapter
    }

    /**
     * Stateless, so one shared object serves every bind; progress updates are ignored.
     */
    object StickerProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {
        }
    }

    /**
     * Every callback is empty and a new instance is made per bind, so the placeholder drawables in
     * displayOptions are the only visible loading feedback.
     */
    class StickerImageListener : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {

        }

        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {

        }

        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {

        }
    }


    /**
     * Keeps the row root so the click listener covers the whole cell, not only the image.
     */
    class StickerViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
    }

    /**
     * Inner so binding and click handling can reach the fragment's cacheOnDisk, listener, activity
     * and isAdded.
     */
    inner class StickerAdapter(context: Context, private val items: ArrayList<StickerResponse.StickerCategory.StickerImage>) : RecyclerView.Adapter<StickerViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        /**
         * Built once per adapter and reused for every cell; loading shows img_loading, while an
         * empty URI or a failed load shows no_image.
         */
        private val displayOptions = DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val view = inflater.inflate(R.layout.adapter_sticker, parent, false)
            return StickerViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            // The item's original path is appended to the fixed base, so an original of a/b.png
            // loads the base followed by a/b.png.
            val imageUrl = "http://content.example/" + items[position].original
            ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, displayOptions, StickerImageListener(), StickerProgressListener, cacheOnDisk)
            // A new listener is set on every bind, replacing the one left from the row's previous
            // position.
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val progressDialog = ProgressDialog(activity)
                    // Not cancelable, so the dialog stays up until one of the download callbacks
                    // dismisses it.
                    progressDialog.setCancelable(false)
                    progressDialog.setMessage("Saving Image ...")
                    progressDialog.show()

                    // Uses the holder's position at click time rather than the bound position, so
                    // the item still matches if rows moved after binding.
                    val item = items[holder.adapterPosition]
                    val url = "http://content.example/" + item.original

                    // The callbacks arrive later, possibly after the user has left, which is why
                    // each one first checks isAdded before using the fragment's context or
                    // resources.
                    ImageDownloadHelper.loadImage(url, object : SimpleImageLoadingListener() {
                        override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                            if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                            // Saving, dismissing and notifying the listener all happen only when a
                            // bitmap arrived.
                            if (loadedImage != null) {
                                val store = StickerStore()
                                val context = this@FragmentSticker.context!!
                                // The sticker is stored by its id and full URL before the dialog
                                // closes and the listener is told.
                                store.insertSticker(context, item.id, url)
                                progressDialog.dismiss()
                                listener?.onStickerSelected(url)
                            }
                        }

                        override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                            if (!isAdded) { progressDialog.dismiss(); return } // the screen was left meanwhile
                            // The base handler runs first; then the dialog closes and a short
                            // save_error toast is shown.
                            super.onLoadingFailed(imageUri, view, failReason)
                            progressDialog.dismiss()
                            Toast.makeText(this@FragmentSticker.activity, this@FragmentSticker.resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                    }, false)
                }
            })
        }
    }

}
