/*
 * Shows overlay thumbnails and lets the user pick one, with the built-in ones from
 * AssetLoader.overlays first and then savedOverlaysList. Binding displays each thumbnail through
 * the shared ImageLoader, with an OverlayLoadListener that drives the item's progress bar. A tap
 * loads the full overlay on a worker thread. It then posts back to the view, moves the highlight
 * stroke from selectedView to the tapped item and hands the path to OverlaySaveCallback.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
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
import com.selnelor.landscape.firephotoframes.v1.listeners.OverlaySaveCallback
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.OverlayResponse.OverlayCategory.OverlayImage
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync

class OverlayAdapter(private val context: Context, private val savedOverlaysList: ArrayList<OverlayImage>, private val overlaySelectedListener: OverlaySaveCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The ImageView now drawn with the visible stroke; null until the first successful tap, and
     * replaced on each later one.
     */
    var selectedView: ImageView? = null
    /**
     * Placeholders cover loading, an empty URI and a failed load; caching in memory and on disk
     * lets a thumbnail scrolled back into view come from cache.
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


    override fun getItemCount(): Int {
        // Built-in and saved overlays share one index space: with 5 built-in and 3 saved there are
        // 8 items, and position 6 maps to savedOverlaysList[1].
        return AssetLoader.overlays.size + savedOverlaysList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createOverlayViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindOverlayViewHolder(holder as OverlayViewHolder, position)
    }

    fun createOverlayViewHolder(parent: ViewGroup, viewType: Int): OverlayViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.frames_adapter_item, parent, false)
        return OverlayViewHolder(v)
    }

    fun bindOverlayViewHolder(holder: OverlayViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.imageView.setOnClickListener {
            // The position is read when the tap happens, not captured at bind time, so the path
            // matches the item the holder shows now even if the list has shifted.
            val overlayPath = if (holder.adapterPosition < AssetLoader.overlays.size) {
                AssetLoader.overlays[holder.adapterPosition]
            } else {
                savedOverlaysList[holder.adapterPosition - AssetLoader.overlays.size].original
            }
            // the image loads off the UI thread; the selection is shown once it is in
            Thread {
            val bitmap = try {
                // Runs synchronously on this worker thread; an OutOfMemoryError or any exception
                // gives null, and a null bitmap leaves the selection and callback untouched.
                ImageLoader.getInstance().loadImageSync(overlayPath, true)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Posting to the tapped view puts the stroke changes and the callback back on the UI
            // thread, where views may be touched.
            it.post {
            if (bitmap != null) {
                // Clear the stroke on the previously chosen item before marking the new one.
                if (selectedView != null) {
                    val stroke = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        context.resources.getDrawable(R.drawable.stroke_invisible, null)
                    else
                        context.resources.getDrawable(R.drawable.stroke_invisible)
                    /*Check for SDK level*/
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        selectedView!!.setBackgroundDrawable(stroke)
                    } else {
                        selectedView!!.background = stroke
                    }
                }
                // findViewById checks the view itself first, so asking with its own id returns the
                // tapped ImageView.
                selectedView = it.findViewById(it.id)
                val stroke = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    context.resources.getDrawable(R.drawable.frame_stroke_visible, null)
                else
                    context.resources.getDrawable(R.drawable.frame_stroke_visible)
                /*Check for SDK level*/
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    selectedView!!.setBackgroundDrawable(stroke)
                } else {
                    selectedView!!.background = stroke
                }
                overlaySelectedListener.onOverlaySelected(overlayPath)
            }
            }
            }.start()
        }
        // A recycled holder may still show the bar from an earlier load; OverlayLoadListener shows
        // it again once this load starts.
        holder.progressBar.setVisibility(View.GONE)
        try {
            val url = if (holder.adapterPosition < AssetLoader.overlays.size) {
                AssetLoader.overlays[holder.adapterPosition]
            } else {
                savedOverlaysList[holder.adapterPosition - AssetLoader.overlays.size].original
            }
            ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions, OverlayLoadListener(holder), OverlayNoOpProgressListener.NO_OP, true)
        } catch (e: OutOfMemoryError) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class OverlayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
