/*
 * Lists the filter previews of one effect category and tracks which preview is selected, with the
 * selection shared by every instance of this adapter. Each row's position picks a category id, and
 * that id picks a filter config from FilterPresets. The config is applied to the shared GL surface
 * view, which returns a bitmap for the row. A click moves the stroke border from the old selected
 * view to the tapped one, records the position and category in the companion object, and reports
 * the position to the listener.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.interfaces.listeners.OnEffectClickListener
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.utils.FilterPresets
import com.selnelor.landscape.firephotoframes.v1.views.CircleImageView
import org.wysaid.view.ImageGLSurfaceView

class EffectAdapter(private val activity: Activity, private val effectIndex:Int, private val imageGlSurfaceView: ImageGLSurfaceView, private val subEffectSelectedListener: OnEffectClickListener) : RecyclerView.Adapter<EffectAdapter.EffectViewHolder>() {

    private var lastPosition:Int = 0
    private val subEffectIds:ArrayList<Int>

    init {
        // The category's id list, cast to ArrayList<Int>, sets the item count; entry n is the key
        // into FilterPresets.effectConfigs for row n.
        subEffectIds = AssetLoader.categoryIds[effectIndex] as ArrayList<Int>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.sub_effects_adapter_item, parent, false)
        return EffectViewHolder(v)
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {

        val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.fall_down)
        holder.itemView.startAnimation(animation);
        lastPosition = position

        // The row position is stored as the view id, so the click handler reads its position back
        // from v.id.
        holder.imageView.setId(position)

        // Each bind first resets the border to white, so a recycled holder loses the stroke of the
        // item it showed before.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.imageView.setBorderColor(activity.resources.getColor(android.R.color.white))
        } else {
            holder.imageView.setBorderColor(activity.resources.getColor(android.R.color.white, null))
        }


        // Position 0 never gets the stroke. A row is stroked only when its category equals
        // selectedEffect, because the companion state is shared across categories. For example,
        // selectedPosition 3 in effect 1 leaves row 3 white in the adapter for effect 2.
        if (position != 0) {
            if (selectedPosition == position && selectedView != null && effectIndex == selectedEffect) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    holder.imageView.setBorderColor(activity.resources.getColor(R.color.Stroke))
                } else {
                    holder.imageView.setBorderColor(activity.resources.getColor(R.color.Stroke, null))
                }
                // The selection now points to the holder that shows the selected item, so the next
                // click clears the border on the right view.
                selectedView = holder.imageView
            }
        }


        holder.imageView.setOnClickListener{
            v:View ->

            if (selectedView != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    selectedView!!.setBorderColor(activity.resources.getColor(android.R.color.white))
                } else {
                    selectedView!!.setBorderColor(activity.resources.getColor(android.R.color.white, null))
                }
            }
            // v.id holds the bound position, and findViewById on v with its own id returns v.
            selectedPosition = v.id
            selectedEffect = effectIndex
            selectedView = v.findViewById(selectedPosition) as CircleImageView


            // Tapping position 0 clears the selection, so the next click has no border to reset.
            if (selectedPosition != 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    selectedView!!.setBorderColor(activity.resources.getColor(R.color.Stroke))
                } else {
                    selectedView!!.setBorderColor(activity.resources.getColor(R.color.Stroke, null))
                }
            }else {
                selectedView = null
            }
            subEffectSelectedListener.onItemClick(holder.adapterPosition)
        }

        val effects = FilterPresets.effectConfigs
        // subEffectIds[position] is the key into effectConfigs, not the position itself.
        val configKey = effects[subEffectIds[position]]

        // Render the preview with this filter and show the resulting bitmap
        imageGlSurfaceView.post{
            // All rows share one surface view, so the filter is set just before its result bitmap
            // is requested, in the order the posts run.
            imageGlSurfaceView.setFilterWithConfig(configKey)
            try {
                imageGlSurfaceView.getResultBitmap(object : ImageGLSurfaceView.QueryResultBitmapCallback {
                    override fun get(bmp: Bitmap?) {
                        // The drawable is set through runOnUiThread so the row view is only
                        // touched on the UI thread.
                        activity.runOnUiThread {
                            holder.imageView.setImageDrawable(BitmapDrawable(activity.resources,bmp))
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getItemCount(): Int {
        return subEffectIds.size
    }

    // Selection state shared by all adapter instances
    companion object {
        /**
         * The default values select nothing visible, because position 0 is never stroked.
         */
        var selectedView: CircleImageView? = null
        var selectedPosition = 0
        var selectedEffect = 0
    }

    inner class EffectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: CircleImageView

        init {
            imageView = itemView.findViewById(R.id.imageView) as CircleImageView
        }
    }

}
