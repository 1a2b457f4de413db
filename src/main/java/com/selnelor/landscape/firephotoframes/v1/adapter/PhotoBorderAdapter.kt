/*
 * Shows the selectable photo borders as a RecyclerView of thumbnails, with asset border paths
 * first and saved BorderItem originals after them. Binding maps a position to a path, displays
 * that path with a load listener tied to the holder, and attaches a click handler. A click loads
 * the path's bitmap on a background thread. Then, on the UI thread, it moves the visible stroke to
 * the clicked view and passes the path to PhotoBorderSelectedListener. The highlighted view lives
 * in the companion, so every instance shares it.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.listener.PhotoBorderSelectedListener
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.BorderResponse
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync

class PhotoBorderAdapter(private val context: Context, private val savedBordersList: ArrayList<BorderResponse.BorderItem>, private val photoBorderSelectedListener: PhotoBorderSelectedListener) : RecyclerView.Adapter<PhotoBorderAdapter.PhotoBorderViewHolder>() {

    /**
     * One option set is shared by every thumbnail: a placeholder while loading, no_image for empty
     * or failed URIs, memory and disk caching, EXIF orientation, and ARGB_8888 decoding.
     */
    private val displayOptions: DisplayImageOptions

    init {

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


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhotoBorderViewHolder {
        return createPhotoBorderViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(holder: PhotoBorderViewHolder, position: Int) {
        bindItem(holder, position)

    }


    /**
     * Inflates frames_adapter_item without attaching it, because RecyclerView attaches item views
     * itself; viewType is ignored, since all items share one layout.
     */
    fun createPhotoBorderViewHolder(viewGroup: ViewGroup, viewType: Int): PhotoBorderViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.frames_adapter_item, viewGroup, false)
        return PhotoBorderViewHolder(view)
    }

    inner class PhotoBorderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView
        val progressBar: ProgressBar

        init {
            imageView = itemView.findViewById(R.id.imageView)
            progressBar = itemView.findViewById(R.id.progressBar)
        }
    }

    /**
     * Positions below AssetLoader.photoBorders.size use asset paths, and later positions index
     * savedBordersList shifted by that size. With 10 asset borders and 3 saved ones, position 11
     * maps to savedBordersList[1]. Lookups read holder.adapterPosition rather than the bound
     * position.
     */
    fun bindItem(holder: PhotoBorderViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                var photoBorderPath = ""

                // The path is resolved again at click time, so it matches where the item sits when
                // it is tapped.
                if (holder.adapterPosition < AssetLoader.photoBorders.size) {
                    photoBorderPath = AssetLoader.photoBorders[holder.adapterPosition]
                } else {
                    photoBorderPath = savedBordersList[holder.adapterPosition - AssetLoader.photoBorders.size].original
                }

                // the image loads off the UI thread; the selection is shown once it is in
                Thread {
                var bitmap: Bitmap? = null

                try {
                    // The bitmap only gates the selection: if the load fails or throws, nothing is
                    // highlighted and the listener is not called. The listener gets the path,
                    // never the bitmap.
                    bitmap = ImageLoader.getInstance().loadImageSync(photoBorderPath, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // view.post queues the rest onto the UI thread, where backgrounds may be changed.
                view.post {
                if (bitmap != null) {
                    // Resets the earlier selection to stroke_invisible first, so the stored
                    // highlight moves instead of accumulating.
                    if (selectedView != null) {
                        val drawable: Drawable
                        if (Build.VERSION.SDK_INT >= 23) {
                            drawable = context.resources.getDrawable(R.drawable.stroke_invisible, null)
                        } else {
                            drawable = context.resources.getDrawable(R.drawable.stroke_invisible)
                        }
                        if (Build.VERSION.SDK_INT < 16) {
                            selectedView!!.setBackgroundDrawable(drawable)
                        } else {
                            selectedView!!.setBackground(drawable)
                        }
                    }
                    // Calling findViewById on the view with its own id returns that same view, so
                    // the clicked ImageView becomes the stored selection.
                    selectedView = view.findViewById(view.id)
                    val drawable: Drawable

                    if (Build.VERSION.SDK_INT >= 23) {
                        drawable = context.resources.getDrawable(R.drawable.frame_stroke_visible, null)
                    } else {
                        drawable = context.resources.getDrawable(R.drawable.frame_stroke_visible)
                    }
                    if (Build.VERSION.SDK_INT < 16) {
                        selectedView!!.setBackgroundDrawable(drawable)
                    } else {
                        selectedView!!.setBackground(drawable)
                    }
                    photoBorderSelectedListener.onPhotoBorderSelected(photoBorderPath)
                }
                }
                }.start()
            }
        })

        // Hidden before the request; PhotoBorderLoadListener shows it again when loading starts.
        holder.progressBar.setVisibility(View.GONE)

        try {

            var url = ""

            if (holder.adapterPosition < AssetLoader.photoBorders.size) {
                url = AssetLoader.photoBorders[holder.adapterPosition];
            } else {
                url = savedBordersList[holder.adapterPosition - AssetLoader.photoBorders.size].original;
            }

            // A new listener per bind ties progress callbacks to this holder. An OutOfMemoryError
            // here is dropped without logging, while other exceptions are printed.
            ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions, PhotoBorderLoadListener(holder), PhotoBorderNoOpProgressListener, true)
        } catch (e: OutOfMemoryError) {

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun getItemCount(): Int {
        return AssetLoader.photoBorders.size + savedBordersList.size;
    }

    companion object {
        /**
         * Shared by every PhotoBorderAdapter instance; it holds the last highlighted ImageView, or
         * null before any selection.
         */
        @SuppressLint("StaticFieldLeak")
        var selectedView: ImageView? = null
    }
}
