package com.selnelor.landscape.firephotoframes.v1.fragments

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.ViewIds.ViewIdList
import com.selnelor.landscape.firephotoframes.v1.callbacks.ImageSelectionCallback
import com.selnelor.landscape.firephotoframes.v1.dao.BlurShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.BwShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoShapeDao
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse.ShapeItem
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.startapp.android.publish.adsCommon.StartAppAd
import java.util.ArrayList

class ShapeGridFragment : Fragment {

    private var callback: ImageSelectionCallback? = null
    private var mode = 0
    private var images: ArrayList<ShapeItem>? = null
    private var stickerMode = false
    private var cacheOnDisk = false
    private var showAds = false

    constructor() : super()

    @SuppressLint("ValidFragment")
    constructor(callback: ImageSelectionCallback?, stickerMode: Boolean, mode: Int, images: ArrayList<ShapeItem>, cacheOnDisk: Boolean, showAds: Boolean) : super() {
        this.callback = callback
        this.mode = mode
        this.images = images
        this.stickerMode = stickerMode
        this.cacheOnDisk = cacheOnDisk
        this.showAds = showAds
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_shape_grid, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (showAds)
            AdManager.setupAd(activity!!)
                    .loadAd(true, StartAppAd.AdMode.AUTOMATIC)

        val spacingDecoration = com.e.a.b.a()
        spacingDecoration.a(1)
        view!!.findViewById<RecyclerView>(ViewIdList.shapeRecyclerview).
                a(spacingDecoration)
        // Stickers are shown in a denser grid than shapes
        val cols = if (stickerMode) 8 else 4
        view!!.findViewById<RecyclerView>(ViewIdList.shapeRecyclerview).
                layoutManager = GridLayoutManager(activity, cols, GridLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(ViewIdList.shapeRecyclerview).
                adapter = ShapeAdapter(activity!!, stickerMode, images!!)
    }

    override fun onStart() {
        try {
            view!!.findViewById<RelativeLayout>(ViewIdList.adView).
                    addView(AdManager.setupAd(activity!!)
                            .createAdView() as View?)
        } catch (e: Exception) {
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<RelativeLayout>(ViewIdList.adView).removeAllViews()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private object ProgressUpdateListener : com.d.a.b.f.b {
        override fun a(imageUri: String?, view: View?, current: Int, total: Int) {
        }
    }

    class LoadingStateListener : com.d.a.b.f.c() {
        override fun a(imageUri: String, view: View) {
        }

        override fun a(imageUri: String, view: View, loadedImage: Bitmap) {
        }

        override fun a(imageUri: String, view: View, failReason: com.d.a.b.a.b) {
        }
    }


    class PreviewPrefetchListener : com.d.a.b.f.c() {
        override fun a(imageUri: String?, view: View?, loadedImage: Bitmap?) {

        }
    }

    class ThumbnailPrefetchListener : com.d.a.b.f.c() {
        override fun a(imageUri: String?, view: View?, loadedImage: Bitmap?) {

        }
    }

    inner class ShapeAdapter(context: Context, private val isSticker: Boolean, private val images: ArrayList<ShapeItem>) : RecyclerView.Adapter<ShapeAdapter.ViewHolder>() {

        private val inflater: LayoutInflater
        private val displayOptions: com.d.a.b.c

        init {
            this.inflater = LayoutInflater.from(context)
            this.displayOptions = com.d.a.b.c.a()
                    .a(R.drawable.img_loading)
                    .b(R.drawable.no_image)
                    .c(R.drawable.no_image)
                    .a(true)
                    .b(true)
                    .c(true)
                    .a(Bitmap.Config.ARGB_8888)
                    .a()

        }

        fun createHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder: ViewHolder
            if (isSticker) {
                holder = ViewHolder(inflater.inflate(R.layout.adapter_sticker, parent, false))
            } else {
                holder = ViewHolder(inflater.inflate(R.layout.adapter_shape2, parent, false))
            }
            return holder
        }

        fun bindHolder(holder: ViewHolder, position: Int) {
            // Loads the chosen item's images synchronously, stores them for the current mode and reports the selection
            holder.itemView.setOnClickListener {
                val progressDialog: ProgressDialog
                progressDialog = ProgressDialog(activity)
                progressDialog.setCancelable(false)
                progressDialog.setMessage("Saving Image ...")
                progressDialog.show()
                val item = images!![holder.e()]
                val overlayUrl = "http://assets.example/" + item!!.getFrames()
                var sourceBitmap: Bitmap? = null
                try {
                    sourceBitmap = com.d.a.b.d.a().a(overlayUrl, true)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var overlayBitmap: Bitmap? = null
                var maskUrl = ""
                // Mode 2 has no mask image
                if (mode != 2) {
                    maskUrl = "http://assets.example/" + item!!.getMask()
                    try {
                        overlayBitmap = com.d.a.b.d.a().a(maskUrl, true)
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                val iconUrl = "http://assets.example/" + item!!.getIcon()
                if (sourceBitmap != null)
                    when (mode) {
                        0 -> if (overlayBitmap != null) {
                            BlurShapeDao().insert(context!!,
                                    item!!.getId(),
                                    iconUrl,
                                    overlayUrl,
                                    maskUrl)
                            if (callback != null)
                                this@ShapeGridFragment.callback!!.onImageSelected(overlayUrl, maskUrl)
                        } else {
                            Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                        1 -> if (overlayBitmap != null) {
                            BwShapeDao().insert(context!!,
                                    item!!.getId(),
                                    iconUrl,
                                    overlayUrl,
                                    maskUrl)
                            if (callback != null)
                                this@ShapeGridFragment.callback!!.onImageSelected(overlayUrl, maskUrl)
                        } else {
                            Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()
                        }
                        2 -> {
                            PhotoShapeDao().insert(context!!,
                                    item!!.getId(),
                                    iconUrl,
                                    overlayUrl)
                            if (callback != null)
                                this@ShapeGridFragment.callback!!.onImageSelected(overlayUrl, maskUrl)
                        }
                    }
                else {
                    Toast.makeText(activity, resources.getString(R.string.save_error), Toast.LENGTH_SHORT).show()

                }
                progressDialog.dismiss()
            }
            com.d.a.b.d.a().a("http://assets.example/" + images!![position].getIcon(),
                    holder.imageView,
                    displayOptions,
                    LoadingStateListener(),
                    ProgressUpdateListener,
                    cacheOnDisk)

            // Prefetch the full-size images so a later click can load them from the cache
            if (mode != 2) {
                val url = "http://assets.example/" + images!![holder.e()].getMask()
                BitmapUtils.ImageDownloadHelper.loadImage(url,
                        PreviewPrefetchListener(),
                        cacheOnDisk)
            }

            val overlayUrl = "http://assets.example/" + images!![holder.e()].getFrames()
            BitmapUtils.ImageDownloadHelper.loadImage(overlayUrl,
                    ThumbnailPrefetchListener(),
                    cacheOnDisk)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun getItemCount(): Int {
            return images!!.size
        }


        inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

            val itemView: View
            val imageView: ImageView

            init {
                itemView = mView
                imageView = mView.findViewById(R.id.imageView)
            }
        }
    }
}
