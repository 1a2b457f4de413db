/*
 * Shows a list of promoted apps mixed with native ad slots, reading every entry straight from the
 * ad data held by AdHelper instead of keeping its own copy. The count, the view type and the bound
 * contents are all read from that one list, so it must stay the same between a data change
 * notification and the binds that follow. An entry's state picks the row: 2 gets the native ad
 * layout, which AdManager fills, and any other value gets an icon, name and divider row that opens
 * the entry's link when tapped. Icons are loaded asynchronously through the image loader with one
 * shared set of display options.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.utils.ActivityNavigator
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.displayImage

class AppListAdapter(private val context: Context, private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One options object is built once and reused for every icon row. It shows a loading
     * placeholder first and no_image for an empty or failed URI, caches in memory and on disk, and
     * applies EXIF orientation.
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

    /**
     * viewType is the entry's state as returned by getItemViewType. The holder class chosen here
     * is the one onBindViewHolder later casts to.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // view type 2 is a native ad slot, every other type is an app entry
        if (viewType != 2) {
            val inflater = LayoutInflater.from(activity)
            val itemView = inflater.inflate(R.layout.layout_item_close_ads, viewGroup, false)
            return AppViewHolder(itemView)
        }
        val inflater = LayoutInflater.from(activity)
        val itemView = inflater.inflate(R.layout.layout_item_close_ads_native, viewGroup, false)
        return NativeAdViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // The !! throws NullPointerException if the ad data or its list is null, and a position
        // past the end throws an index error. The same holds for every other read of this list
        // below.
        return AdHelper.getAdData()?.advBackDetails!![position].state
    }

    /**
     * The ad content is placed inside the holder's RelativeLayout each time the row is bound.
     */
    private fun loadNativeAd(holder: NativeAdViewHolder) {
        AdManager.getInstance(activity)
                .showNativeAd(context, holder.nativeView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val appDetails = AdHelper.getAdData()?.advBackDetails!![position]

        // The cast matches because this same state was returned as the view type when the holder
        // was created.
        if (appDetails.state == 2) {
            loadNativeAd(viewHolder as NativeAdViewHolder)
        } else {
            // The listener captures this bind's entry, so a recycled row opens the link of the
            // entry it now shows.
            viewHolder.itemView.setOnClickListener { ActivityNavigator.openLink(activity, appDetails.link) }
            val holder = viewHolder as AppViewHolder
            try {
                // The icon URL is the entry's icon path appended to a fixed base. An
                // OutOfMemoryError while loading is swallowed so one large icon does not crash the
                // list, and other exceptions are only printed.
                val appIcon = "http://cdn.example/" + AdHelper.getAdData()?.advBackDetails!![holder.adapterPosition].icon
                ImageLoader.getInstance()
                        .displayImage(appIcon, holder.icon, displayOptions, EmptyImageLoadingListener(), NoOpProgressListener, false)
            } catch (e: OutOfMemoryError) {
                // the icon is left out when memory runs short
            } catch (e: Exception) {
                e.printStackTrace()
            }

            holder.nameView.text = AdHelper.getAdData()?.advBackDetails!![holder.adapterPosition].name
            // The divider is reset to visible first because a recycled holder may still have GONE
            // from an earlier last row. For example, with 5 entries only position 4 hides it.
            holder.divider.visibility = View.VISIBLE
            if (position == AdHelper.getAdData()?.advBackDetails!!.size - 1) {
                holder.divider.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return AdHelper.getAdData()?.advBackDetails!!.size
    }

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<View>(R.id.imageAppIcon) as ImageView
        val nameView = itemView.findViewById<View>(R.id.txtAppName) as TextView
        val divider: View = itemView.findViewById(R.id.divider)
    }

    class NativeAdViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val nativeView: RelativeLayout = itemView.findViewById<View>(R.id.nativeView) as RelativeLayout
    }

    /**
     * This listener and NoOpProgressListener ignore every callback. They exist only to fill the
     * displayImage overload that takes both a loading listener and a progress listener.
     */
    private class EmptyImageLoadingListener : SimpleImageLoadingListener() {
        override fun onLoadingStarted(imageUri: String, view: View) {}
        override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {}
        override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {}
    }

    private object NoOpProgressListener : ImageLoadingProgressListener {
        override fun onProgressUpdate(imageUri: String, view: View, current: Int, total: Int) {}
    }
}
