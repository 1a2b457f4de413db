/*
 * Shows paint icons, with the built-in ones from AssetLoader.paints followed by savedPaintsList,
 * and passes the chosen paint's images to PaintSaveCallback as bitmaps. Binding displays the
 * item's icon and starts loads of all its images through ImageDownloadHelper. A tap loads every
 * image synchronously on a worker thread. Only if none fails does it post back to the view, move
 * the highlight stroke and deliver the list. The highlighted view lives in the companion object,
 * so every PaintAdapter instance shares it.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.callback.PaintSaveCallback
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.PaintResponse.PaintCategory
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync

class PaintAdapter(private val context: Context, private val savedPaintsList: ArrayList<PaintCategory>, private val paintSelectedListener: PaintSaveCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var selectedView: ImageView? = null
        /**
         * Id of the last selected view, set just before selectedView is looked up with it.
         */
        private var selectedId: Int =0
    }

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
        // Built-in paints come first: with 4 built-in and 2 saved there are 6 items, and position
        // 5 maps to savedPaintsList[1].
        return AssetLoader.paints.size + savedPaintsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPaintViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindPaintViewHolder(holder as PaintViewHolder, position)
    }

    fun createPaintViewHolder(parent: ViewGroup, viewType: Int): PaintViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false)
        return PaintViewHolder(v)
    }

    fun bindPaintViewHolder(holder: PaintViewHolder, @SuppressLint("RecyclerView") position: Int) {
        /*SET CLICK LISTENER FOR IMAGEVIEW*/
        holder.imageView.setOnClickListener {
            // Any image that fails to load clears this flag, which cancels the whole selection, so
            // a partial set is never passed on.
            var allImagesLoaded = true
            val bitmaps = ArrayList<Bitmap>()
            // Resolved from the position at tap time, so it matches what the holder shows now.
            val data = if (holder.adapterPosition < AssetLoader.paints.size) {
                AssetLoader.paints[holder.adapterPosition]
            } else {
                savedPaintsList[holder.adapterPosition - AssetLoader.paints.size]
            }
            // the images load off the UI thread; the selection is shown once they are in
            Thread {
            // With an empty image list the loop does nothing, the flag stays true and the callback
            // receives an empty list.
            for (i in 0 until data.images!!.size) {
                val imageUrl = data.images!![i]
                val bitmap = try {
                    // An OutOfMemoryError or any exception counts as a failed image.
                    ImageLoader.getInstance().loadImageSync(imageUrl, false)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (bitmap != null) {
                    bitmaps.add(bitmap)
                } else {
                    allImagesLoaded = false
                }
            }
            // Posting to the tapped view runs the stroke changes and the callback on the UI
            // thread, after every load has finished.
            it.post {
            if (allImagesLoaded) {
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
                selectedId = it.id
                // findViewById checks the view itself first, so this resolves to the tapped
                // ImageView.
                selectedView = it.findViewById(selectedId)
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
                // The bitmaps arrive in the same order as data.images.
                paintSelectedListener.onPaintSelected(bitmaps)
            }
            }
            }.start()
        }
        /*LOAD IMAGE FOR ADAPTER*/
        val data = if (holder.adapterPosition < AssetLoader.paints.size) {
            AssetLoader.paints[holder.adapterPosition]
        } else {
            savedPaintsList[holder.adapterPosition - AssetLoader.paints.size]
        }
        try {
            val icon = data.icon
            ImageLoader.getInstance().displayImage(icon, holder.imageView, displayOptions, PaintLoadListener(), PaintNoOpProgressListener.NO_OP, false)
        } catch (e: OutOfMemoryError) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        /*PREFETCHING PAINTS*/
        val imgList = (0 until data.images!!.size).map { data.images!![it] }
        // Runs on every bind and requests each image URL again, with a listener that ignores the
        // outcome.
        for (imgUrl in imgList) {
            ImageDownloadHelper.loadImage(imgUrl, PaintBitmapListener(), false)
        }
    }

    inner class PaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)

    }

}
