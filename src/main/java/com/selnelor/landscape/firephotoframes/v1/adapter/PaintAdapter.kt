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
import com.d.a.b.c_2
import com.d.a.b.d_2
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.callback.PaintSaveCallback
import com.selnelor.landscape.firephotoframes.v1.model.AssetLoader
import com.selnelor.landscape.firephotoframes.v1.model.PaintResponse.PaintCategory
import com.selnelor.landscape.firephotoframes.v1.utils.ImageDownloadHelper

class PaintAdapter(private val context: Context, private val savedPaintsList: ArrayList<PaintCategory>, private val paintSelectedListener: PaintSaveCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var selectedView: ImageView? = null
        private var selectedId: Int =0
    }

   private val options: c_2 = c_2.a_2()
            .a(R.drawable.img_loading)
            .b(R.drawable.no_image)
            .c(R.drawable.no_image)
            .a(true)
            .b(true)
            .c(true)
            .a(Bitmap.Config.ARGB_8888)
            .a()

    override fun getItemCount(): Int {
        return AssetLoader.instance.paints.size + savedPaintsList.size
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
            var ifImagesSelected = true
            val bitmaps = ArrayList<Bitmap>()
            val data = if (holder.e() < AssetLoader.instance.paints.size) {
                AssetLoader.instance.paints[holder.e()]
            } else {
                savedPaintsList[holder.e() - AssetLoader.instance.paints.size]
            }
            for (i in 0 until data.images!!.size) {
                val img = data.images!![i]
                val source = try {
                    d_2.a().a(img, false)
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (source != null) {
                    bitmaps.add(source)
                } else {
                    ifImagesSelected = false
                }
            }
            if (ifImagesSelected) {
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
            }
            paintSelectedListener.onPaintSelected(bitmaps)
        }
        /*LOAD IMAGE FOR ADAPTER*/
        val data = if (holder.e() < AssetLoader.instance.paints.size) {
            AssetLoader.instance.paints[holder.e()]
        } else {
            savedPaintsList[holder.e() - AssetLoader.instance.paints.size]
        }
        try {
            val icon = data.icon
            d_2.a().a(icon, holder.imageView, options, PaintLoadListener(), PaintNoOpProgressListener.NO_OP, false)
        } catch (e: OutOfMemoryError) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        /*PREFETCHING PAINTS*/
        val imgList = (0 until data.images!!.size).map { data.images!![it] }
        for (imgUrl in imgList) {
            ImageDownloadHelper.loadImage(imgUrl, PaintBitmapListener(), false)
        }
    }

    inner class PaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)

    }

}
