/*
 * Lists font samples, styling each row's text with a typeface. Row 0 uses the default typeface,
 * rows inside the given name list load from the bundled typeface assets, and later rows load from
 * the typefaces folder on disk. The row count adds the number of files in that folder, so refresh
 * should be called after the folder's contents change.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.utils.AdHelper
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils

class FontAdapter(private val context: Context, localFonts: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val assetManager: AssetManager = context.getAssets()

    /**
     * These are asset file names under typeface/, looked up by position.
     */
    private val fontNames: ArrayList<String> = localFonts

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createFontViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindFont(holder as FontViewHolder, position)
    }

    fun createFontViewHolder(parent: ViewGroup, viewType: Int): FontViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.adapter_font, parent, false)
        return FontViewHolder(itemView)
    }

    fun bindFont(holder: FontViewHolder, position: Int) {
        if (position != 0) {
            if (position < fontNames.size) {
                holder.nameView.typeface = Typeface.createFromAsset(assetManager, "typeface/" + fontNames[position])
            } else {
                // positions past the bundled fonts are loaded from the typeface folder
                try {
                    // Positions past the bundled list read the downloaded font list at position
                    // minus 4. For example, position 6 uses fonts[2]. A missing file or an index
                    // outside that list falls back to the default typeface.
                    holder.nameView.typeface = Typeface.createFromFile(FileUtils.getTypefacesFolder(context).toString() + "/" + AdHelper.getFontData()!!.fonts!![position - 4])
                } catch (e: Exception) {
                    holder.nameView.typeface = Typeface.DEFAULT
                    e.printStackTrace()
                }

            }
        } else {
            holder.nameView.typeface = Typeface.DEFAULT
        }
    }

    override fun getItemCount(): Int {
        val customFonts = FileUtils.getTypefacesFolder(context)
        // The folder is listed again on every call, so new files change the count on the next
        // layout.
        return fontNames.size + customFonts.list().size
    }

    /**
     * This rebinds every row, so rows pick up files added to the typefaces folder.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    inner class FontViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById<View>(R.id.textView) as TextView

    }
}
