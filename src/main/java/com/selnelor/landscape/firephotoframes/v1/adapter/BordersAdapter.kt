/*
 * Shows a scrolling list of border thumbnails and reports which border the user picks. Positions
 * map first to the bundled AssetLoader.bgBorders paths and then to the saved BorderItem entries,
 * and binding and clicks use the same mapping. A click loads the full image on a worker thread. If
 * it loads, the UI thread moves the highlight stroke from the previous selection to the clicked
 * view and passes the path to the BorderSelectedListener. The selected view lives in the companion
 * object, so every BordersAdapter instance shares it.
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
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.BorderResponse.BorderItem
import com.selnelor.landscape.firephotoframes.v1.listeners.BorderSelectedListener
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync

class BordersAdapter(
    private val context: Context,
    private val savedBordersList: ArrayList<BorderItem>,
    private val bgBorderSelectedListener: BorderSelectedListener
) : RecyclerView.Adapter<BordersAdapter.BorderViewHolder>() {

    /**
     * The highlighted view is stored at class level, so any BordersAdapter instance reads, clears
     * and replaces the same selection.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var selectedView: ImageView? = null

        fun getSelectedView(): ImageView? = selectedView

        fun setSelectedView(view: ImageView?) {
            selectedView = view
        }
    }

    /**
     * Every thumbnail bind uses these options: a loading placeholder while the image arrives,
     * no_image for an empty URI or a failed load, and results cached in memory and on disk.
     */
    private val displayOptions: DisplayImageOptions = DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading)
        .showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BorderViewHolder {
        return BorderViewHolder(LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false))
    }

    override fun onBindViewHolder(holder: BorderViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The position is read from holder.adapterPosition when the click happens, not from the
        // bound position, so the path matches the item the holder shows at that moment.
        holder.imageView.setOnClickListener { view ->
            // Bundled borders come first, the saved borders follow them
            val bgBorderPath = if (holder.adapterPosition < AssetLoader.bgBorders.size) {
                AssetLoader.bgBorders[holder.adapterPosition]
            } else {
                // With 5 bundled borders, position 3 gives bgBorders[3] and position 7 gives
                // savedBordersList[7 - 5], which is savedBordersList[2].
                savedBordersList[holder.adapterPosition - AssetLoader.bgBorders.size].original
            }

            // the image loads off the UI thread; the selection is shown once it is in
            Thread {
            // The bitmap only decides whether the selection changes. If loading throws, even with
            // OutOfMemoryError, the bitmap becomes null and the click only prints a stack trace.
            val bitmap = try {
                ImageLoader.getInstance().loadImageSync(bgBorderPath, true)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            // Background changes must happen on the UI thread, so the result is posted back to the
            // clicked view.
            view.post {
            if (bitmap != null) {
                // The stroke is cleared from the previous selection first, so only one item shows
                // the highlight.
                if (getSelectedView() != null) {
                    // From API 23 the theme-aware getDrawable overload is used, with no theme.
                    val drawable = if (Build.VERSION.SDK_INT >= 23) {
                        context.resources.getDrawable(R.drawable.stroke_invisible, null)
                    } else {
                        context.resources.getDrawable(R.drawable.stroke_invisible)
                    }
                    setBackgroundDrawable(getSelectedView(), drawable)
                }
                
                // findViewById on a view returns the view itself when the id matches, so this
                // stores the clicked ImageView as the new selection.
                setSelectedView(view.findViewById<View>(view.id) as ImageView?)
                
                val drawable = if (Build.VERSION.SDK_INT >= 23) {
                    context.resources.getDrawable(R.drawable.frame_stroke_visible, null)
                } else {
                    context.resources.getDrawable(R.drawable.frame_stroke_visible)
                }
                setBackgroundDrawable(getSelectedView(), drawable)
                // The listener hears of the pick only after the highlight has moved, and only for
                // a border whose image loaded.
                bgBorderSelectedListener.onBorderSelected(bgBorderPath)
            }
            }
            }.start()
        }

        // The progress bar is hidden at each bind; BorderImageLoadListener shows it only while a
        // load is running.
        holder.progressBar.visibility = View.GONE
        // Errors while starting the display are caught so one bad item does not break binding; an
        // OutOfMemoryError is dropped without a trace.
        try {
            val url = if (holder.adapterPosition < AssetLoader.bgBorders.size) {
                AssetLoader.bgBorders[holder.adapterPosition]
            } else {
                savedBordersList[holder.adapterPosition - AssetLoader.bgBorders.size].original
            }

            ImageLoader.getInstance().displayImage(
                url,
                holder.imageView,
                displayOptions,
                BorderImageLoadListener(holder),
                NoOpProgressListener,
                true
            )
        } catch (e: OutOfMemoryError) {
            // Ignore
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The count must agree with the mapping in onBindViewHolder: positions below bgBorders.size
     * are bundled, and the rest index savedBordersList.
     */
    override fun getItemCount(): Int {
        return AssetLoader.bgBorders.size + savedBordersList.size
    }

    inner class BorderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    // Uses the background setter that exists on the running API level
    private fun setBackgroundDrawable(view: ImageView?, drawable: Drawable) {
        // setBackground exists from API 16; older levels only have setBackgroundDrawable. A null
        // view is skipped on both paths.
        if (Build.VERSION.SDK_INT >= 16) {
            view?.background = drawable
        } else {
            @Suppress("DEPRECATION")
            view?.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Ties the holder's progress bar to the thumbnail load: it is visible on start and gone on
     * failure or completion.
     */
    private class BorderImageLoadListener(private val holder: BorderViewHolder) : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {
            holder.progressBar.visibility = View.VISIBLE
        }

        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
            holder.progressBar.visibility = View.GONE
        }

        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
            holder.progressBar.visibility = View.GONE
        }
    }

    /**
     * This is passed where displayImage takes a progress listener, and it ignores every update.
     */
    private object NoOpProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {
            // Do nothing
        }
    }
}
