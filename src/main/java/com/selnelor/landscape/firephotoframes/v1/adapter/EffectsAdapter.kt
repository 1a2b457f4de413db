/*
 * Builds a horizontal strip of filter previews. Each thumbnail is rendered by applying that
 * position's filter preset on the shared ImageGLSurfaceView and copying the result bitmap.
 * Selection state is kept in companion fields, so it is shared by every adapter instance and
 * survives a new adapter. A click resets the previous thumbnail's border, records the new one and
 * reports the position to OnEffectClickListener. A later bind draws the highlighted border when
 * EffectFragment.savedEffectIndex matches.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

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
import android.widget.TextView
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.interfaces.listeners.OnEffectClickListener
import com.selnelor.landscape.firephotoframes.v1.fragments.EffectFragment
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.utils.FilterPresets
import com.selnelor.landscape.firephotoframes.v1.views.CircleImageView
import org.wysaid.view.ImageGLSurfaceView

class EffectsAdapter(private val activity: Activity, private val glView: ImageGLSurfaceView, private val selectionListener: OnEffectClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This holds the adapter position of the last bound row. It is compared with the next bind to
     * pick the slide direction.
     */
    private var lastPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEffectViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindEffect(holder as EffectViewHolder, position)
    }

    fun createEffectViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
        val inflater = LayoutInflater.from(activity)
        val itemView = inflater.inflate(R.layout.effects_adapter_item, parent, false)
        return EffectViewHolder(itemView)
    }

    fun bindEffect(holder: EffectViewHolder, position: Int) {
        val enter: Animation
        // If rows 4 and then 5 are bound, 5 > 4 gives left_to_right. Binding row 3 after that
        // gives right_to_left.
        if (position > lastPosition) {
            enter = AnimationUtils.loadAnimation(activity, R.anim.left_to_right)
        } else {
            enter = AnimationUtils.loadAnimation(activity, R.anim.right_to_left)
        }
        holder.itemView.startAnimation(enter)
        lastPosition = holder.adapterPosition


        // The view id is set to the position so the click handler can read back which effect was
        // tapped.
        holder.thumbnail.id = position
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.thumbnail.borderColor = activity.resources.getColor(android.R.color.white, null)
        } else {
            holder.thumbnail.borderColor = activity.resources.getColor(android.R.color.white)
        }
        // The Stroke border is restored only when a selection already exists and the saved index
        // is not 0. Position 0 never stays highlighted.
        if (EffectFragment.savedEffectIndex == position && selectedView != null) {
            if (position != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.thumbnail.borderColor = activity.resources.getColor(R.color.Stroke, null)
                } else {
                    holder.thumbnail.borderColor = activity.resources.getColor(R.color.Stroke)
                }
                selectedView = holder.thumbnail
            }
        }

        holder.thumbnail.setOnClickListener {
            if (selectedView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    selectedView!!.borderColor = activity.resources.getColor(android.R.color.white, null)
                } else {
                    selectedView!!.borderColor = activity.resources.getColor(android.R.color.white)
                }
            }
            // findViewById on the clicked view with its own id returns that view, so selectedView
            // becomes the tapped thumbnail. Tapping id 0 clears it. The new thumbnail's border is
            // not changed here; it is redrawn on the next bind.
            selectedId = it.id
            selectedView = it.findViewById(selectedId)
            if (selectedId == 0) {
                selectedView = null
            }
            selectionListener.onItemClick(holder.adapterPosition)
        }

        // renders the preview with this effect and shows it as the thumbnail
        glView.post {
            // Each posted block sets its own filter just before asking for the bitmap. The bitmap
            // is passed through runOnUiThread so the drawable is set on the UI thread whichever
            // thread delivers it.
            glView.setFilterWithConfig(FilterPresets.getFilterConfig(holder.adapterPosition))
            glView.getResultBitmap(object : ImageGLSurfaceView.QueryResultBitmapCallback {
                override fun get(bitmap: Bitmap) {
                    activity.runOnUiThread {
                        holder.thumbnail.setImageDrawable(BitmapDrawable(activity.resources, bitmap))
                    }
                }
            })
        }
        // The count comes from AssetLoader.categories, so categoryNames() must have at least that
        // many entries.
        holder.nameView.text = FilterPresets.categoryNames()[position]
    }

    override fun getItemCount(): Int = AssetLoader.categories.size

    inner class EffectViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: CircleImageView = itemView.findViewById<View>(R.id.imageView) as CircleImageView
        val nameView: TextView = itemView.findViewById<View>(R.id.txt_text) as TextView
    }

    /**
     * These fields live on the companion rather than on an instance, so every EffectsAdapter
     * shares one selection.
     */
    companion object {
        private var selectedId: Int = 0
        var selectedView: CircleImageView? = null
        var previousView: CircleImageView? = null
    }
}
