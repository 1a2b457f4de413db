/*
 * Shows built-in stickers followed by saved ones as 50x50 thumbnails and tracks the selected one
 * for each adapter instance. A row's position chooses a path from AssetLoader.stickers or, beyond
 * its end, from the saved list. A tap loads the full image on a background thread. Only if that
 * load gives a bitmap does the tap move the visible stroke to the tapped view and pass the path to
 * the listener.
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
import com.nostra13.universalimageloader.core.assist.ImageSize
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.listeners.StickerSelectedListener
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.StickerResponse.StickerCategory.StickerImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync

/**
 * With 10 built-in and 3 saved stickers there are 13 rows, and row 11 maps to
 * savedStickersList[1].original.
 */
class StickerAdapter(private val context: Context, private val savedStickersList: ArrayList<StickerImage>, private val stickerSelectedListener: StickerSelectedListener) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    /**
     * The thumbnail options show a loading drawable while the image loads and no_image for an
     * empty or failed URI. They cache in memory and on disk and decode as ARGB_8888.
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
    * This holds the last selected image view; its background is swapped between the visible and
    * the invisible stroke.
    */
   var selectedView: ImageView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.adapter_paint, parent, false)
        return StickerViewHolder(v)

    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        // The path is worked out from adapterPosition when the tap happens, so it follows the item
        // the holder shows at that moment.
        holder.imageView.setOnClickListener { view ->

            // Built-in stickers come first, the saved ones follow them
            val stickerPath: String = if (holder.adapterPosition < AssetLoader.stickers.size) {
                AssetLoader.stickers[holder.adapterPosition]
            }else {
                savedStickersList[holder.adapterPosition - AssetLoader.stickers.size].original
            }

            // the image loads off the UI thread; the selection is shown once it is in
            Thread {
            var bitmap: Bitmap? = null
            try {
                // Both OutOfMemoryError and other exceptions leave bitmap null instead of crashing
                // the thread.
                bitmap = ImageLoader.getInstance().loadImageSync(stickerPath, true)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The result is handed back to the view's UI thread before any view is changed.
            view.post {
            // On a failed load nothing changes: the old selection stays and the listener is not
            // called.
            if (bitmap != null) {
                if (selectedView != null) {
                    val drawable: Drawable
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        drawable = context.resources.getDrawable(R.drawable.stroke_invisible)
                    else
                        drawable = context.resources.getDrawable(R.drawable.stroke_invisible, null)
                    if (Build.VERSION.SDK_INT < 16) {
                        selectedView!!.setBackgroundDrawable(drawable)
                    } else {
                        selectedView!!.setBackground(drawable)
                    }
                }

                // The view's id is R.id.imageView, so findViewById on itself returns the tapped
                // view.
                selectedView = view.findViewById(view.id) as ImageView
                val drawable: Drawable
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    drawable = context.resources.getDrawable(R.drawable.frame_stroke_visible)
                else
                    drawable = context.resources.getDrawable(R.drawable.frame_stroke_visible, null)

                if (Build.VERSION.SDK_INT < 16) {
                    selectedView!!.setBackgroundDrawable(drawable)
                } else {
                    selectedView!!.setBackground(drawable)
                }

                // The listener receives the sticker path, not the loaded bitmap.
                stickerSelectedListener.onStickerSelected(stickerPath)
            }
            }
            }.start()

        }


        try {
            val url:String = if (holder.adapterPosition < AssetLoader.stickers.size) {
                AssetLoader.stickers[holder.adapterPosition]
            }else {
                savedStickersList[holder.adapterPosition - AssetLoader.stickers.size].original
            }


            // a recycled holder shows only the image of the item it is bound to now
            holder.imageView.tag = url
            // The placeholder shows until the listener sets the thumbnail for a matching tag.
            holder.imageView.setImageResource(R.drawable.img_loading)
            val size = ImageSize(50, 50)
            // StickerImageListener compares the holder's tag with the loaded URI before it sets
            // the bitmap.
            ImageLoader.getInstance().loadImage(url, size, displayOptions, StickerImageListener(holder), false)
        } catch (ignored: OutOfMemoryError) {
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun getItemCount(): Int {
        // This must match the path split in onBindViewHolder, built-in first and saved after.
        return AssetLoader.stickers.size + savedStickersList.size
    }

    inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.imageView) as ImageView
        }


    }


}
