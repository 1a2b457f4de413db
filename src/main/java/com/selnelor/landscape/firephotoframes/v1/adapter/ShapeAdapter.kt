/*
 * Shows shape thumbnails in a RecyclerView and reports the chosen shape's frame and mask paths.
 * Each position resolves an icon, a frame and a mask, taken from the built-in lists first and then
 * from savedShapesList. bindItem displays the icon and requests the frame and mask ahead of any
 * click. A click loads the frame, and outside layout mode 2 the mask as well, synchronously. It
 * highlights the view with strokeResId when those loads succeed, then calls onShapeSelected. The
 * highlighted view and its id live in the companion, shared by all instances.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.listeners.ImageSelectionCallback
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage
import com.selnelor.landscape.firephotoframes.v1.utils.loadImageSync

/**
 * listMasks may be null only when layoutMode is 2, because every other mode dereferences it with
 * !!.
 */
class ShapeAdapter(private val context: Context, private val strokeResId: Int, private val layoutMode: Int, private val savedShapesList: ArrayList<ShapeResponse.ShapeItem>, private val listIcons: ArrayList<String>, private val listFrames: ArrayList<String>, private val listMasks: ArrayList<String>?, private val shapeSelectedListener: ImageSelectionCallback) : RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder>() {
    /**
     * Same option set as the border thumbnails: placeholders, disk and memory caching, EXIF
     * orientation and ARGB_8888.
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

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShapeViewHolder {
        return createShapeViewHolder(viewGroup, viewType)
    }

    override fun onBindViewHolder(holder: ShapeViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * Picks the item layout from layoutMode alone; viewType is ignored.
     */
    fun createShapeViewHolder(viewGroup: ViewGroup, viewType: Int): ShapeViewHolder {
        val view: View
        val viewHolder: ShapeViewHolder
        // layout mode 2 uses the paint item layout and has no masks
        if (layoutMode != 2) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.shapes_adapter_item, viewGroup, false)
            viewHolder = ShapeViewHolder(view)
        } else {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.adapter_paint, viewGroup, false)
            viewHolder = ShapeViewHolder(view)
        }
        return viewHolder
    }

    inner class ShapeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.imageView)
        }
    }

    fun bindItem(holder: ShapeViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var mask = ""
                var shapeFramePath = ""
                // Each of the three lists has its own offset into savedShapesList. With 8 frames
                // and 2 saved shapes, position 9 reads savedShapesList[1].frames. The icon, frame
                // and mask lookups hit the same saved item only when the lists share a length.
                if (holder.adapterPosition < listFrames.size) {
                    shapeFramePath = listFrames[holder.adapterPosition]
                } else {
                    shapeFramePath = savedShapesList[holder.adapterPosition - listFrames.size].frames
                }

                var frameBitmap: Bitmap? = null
                var maskBitmap: Bitmap? = null

                try {
                    // Both loads run synchronously inside the click handler, before the listener
                    // is called.
                    frameBitmap = ImageLoader.getInstance().loadImageSync(shapeFramePath, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (layoutMode != 2) {

                    // Mode 2 skips this block, so mask stays empty and is passed on empty.
                    if (holder.adapterPosition < listMasks!!.size) {
                        mask = listMasks[holder.adapterPosition]
                    } else {
                        mask = savedShapesList[holder.adapterPosition - listMasks.size].mask
                    }

                    try {
                        maskBitmap = ImageLoader.getInstance().loadImageSync(mask, true)
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // In mode 2 the frame alone is enough for a highlight; other modes also need the
                // mask.
                if (frameBitmap != null) {
                    if (layoutMode != 2) {
                        if (maskBitmap != null) {
                            highlightView(view)
                        }
                    } else {
                        highlightView(view)
                    }
                }

                // Called whether or not the bitmaps loaded, so a failed load still reports its
                // paths while the earlier highlight stays in place.
                shapeSelectedListener.onShapeSelected(shapeFramePath, mask)
            }


        })

        try {

            var icon = ""
            if (holder.adapterPosition < listIcons.size) {
                icon = listIcons[holder.adapterPosition]
            } else {
                icon = savedShapesList[holder.adapterPosition - listIcons.size].icon
            }
            // Icons get a fresh ShapeLoadListener and the shared no-op progress listener;
            // OutOfMemoryError is dropped, and other exceptions are printed.
            ImageLoader.getInstance().displayImage(icon, holder.imageView, displayOptions, ShapeLoadListener(), ShapeNoOpProgressListener, false)
        } catch (e: OutOfMemoryError) {

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The mask is requested at bind time through ImageDownloadHelper, and its result goes to
        // MaskLoadListener, which ignores it.
        if (layoutMode != 2) {
            var mask = ""
            if (holder.adapterPosition < listMasks!!.size) {
                mask = listMasks[holder.adapterPosition]
            } else {
                mask = savedShapesList[holder.adapterPosition - listMasks.size].mask
            }
            ImageDownloadHelper.loadImage(mask, MaskLoadListener(), false)
        }


        // The frame is requested the same way in every mode, with FrameThumbLoadListener.
        var frame = ""
        if (holder.adapterPosition < listFrames.size) {
            frame = listFrames[holder.adapterPosition]
        } else {
            frame = savedShapesList[holder.adapterPosition - listFrames.size].frames
        }
        ImageDownloadHelper.loadImage(frame, FrameThumbLoadListener(), false)
    }

    /**
     * Clears the old selection to stroke_invisible, then gives the clicked view the strokeResId
     * background. From API 23 getDrawable gets a null theme, and below API 16
     * setBackgroundDrawable is used instead of setBackground.
     */
    private fun highlightView(view: View) {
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
        // Calling findViewById with the view's own id returns the view itself; the id is also kept
        // in the shared selectedId.
        selectedId = view.id
        selectedView = view.findViewById(selectedId)
        val drawable: Drawable
        if (Build.VERSION.SDK_INT >= 23) {
            drawable = context.resources.getDrawable(strokeResId, null)
        } else {
            drawable = context.resources.getDrawable(strokeResId)
        }
        if (Build.VERSION.SDK_INT < 16) {
            selectedView!!.setBackgroundDrawable(drawable)
        } else {
            selectedView!!.setBackground(drawable)
        }
    }

    /**
     * Counts listIcons plus saved shapes; the frame and mask lookups use these same positions
     * against their own list sizes.
     */
    override fun getItemCount(): Int {
        return listIcons.size + savedShapesList.size
    }

    companion object {
        /**
         * Both fields are shared by every ShapeAdapter instance and are separate from
         * PhotoBorderAdapter's selection. selectedId stays 0 until the first highlight.
         */
        var selectedId: Int = 0
        @SuppressLint("StaticFieldLeak")
        var selectedView: ImageView? = null
    }
}
