package com.selnelor.landscape.firephotoframes.v1.model

import android.os.AsyncTask
import com.selnelor.landscape.firephotoframes.adsconfig.AppController
import com.selnelor.landscape.firephotoframes.v1.model.PaintResponse.PaintCategory
import com.selnelor.landscape.firephotoframes.v1.utils.FilterPresets
import java.io.IOException
import java.util.Arrays

object AssetLoader {
    /**
     * Names in the order FilterPresets returns them; index i here pairs with index i + 1 in
     * categoryIds.
     */
    val categories: ArrayList<String> = ArrayList()
    val categoryIds: ArrayList<ArrayList<Int>> = ArrayList()
    val stickers: ArrayList<String> = ArrayList()
    val frames: ArrayList<String> = ArrayList()
    val photoBorders: ArrayList<String> = ArrayList()
    val bgBorders: ArrayList<String> = ArrayList()
    /**
     * Built by listFolders from the bundled paints folders, not from a server response.
     */
    val paints: ArrayList<PaintCategory> = ArrayList()
    val blurFrames: ArrayList<String> = ArrayList()
    val blurIcons: ArrayList<String> = ArrayList()
    val blurMasks: ArrayList<String> = ArrayList()
    val bwFrames: ArrayList<String> = ArrayList()
    val bwIcons: ArrayList<String> = ArrayList()
    val bwMasks: ArrayList<String> = ArrayList()
    val photoFrames: ArrayList<String> = ArrayList()
    val photoIcons: ArrayList<String> = ArrayList()
    val overlays: ArrayList<String> = ArrayList()

    /**
     * Returns at once and the lists fill later on a background thread. AsyncTask expects this call
     * on the main thread, and it creates a new task each time because a task instance executes
     * only once.
     */
    fun loadAll() {
        AssetLoadTask().execute("")
    }

    /**
     * Runs on the background thread after onPreExecute has cleared both lists. With three category
     * names, categoryIds ends as [empty, ids of 0, ids of 1, ids of 2], so it is always one longer
     * than categories.
     */
    private fun populateCategories() {
        val categoryNames = FilterPresets.categoryNames()
        categories.addAll(Arrays.asList(*categoryNames))
        // the first entry stays empty, entry i + 1 holds the ids of category i
        categoryIds.add(ArrayList())
        for (i in categories.indices) {
            val ids: ArrayList<Int> = ArrayList()
            when (i) {
                0 -> {
                    for (id in FilterPresets.firstCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                1 -> {
                    for (id in FilterPresets.secondCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                2 -> {
                    for (id in FilterPresets.thirdCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                3 -> {
                    for (id in FilterPresets.fourthCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                4 -> {
                    for (id in FilterPresets.fifthCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                5 -> {
                    for (id in FilterPresets.sixthCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                6 -> {
                    for (id in FilterPresets.seventhCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                7 -> {
                    for (id in FilterPresets.eighthCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }

                else -> {
                    // Positions from 8 up have no id source of their own and reuse the first
                    // category's ids.
                    for (id in FilterPresets.firstCategoryIds()) {
                        ids.add(id)
                    }
                    categoryIds.add(ids)
                }
            }
        }
    }

    private fun listAssets(assetPaths: ArrayList<String>, path: String): ArrayList<String> {

        try {
            val assets = AppController.getInstance().applicationContext.assets
            val files = assets.list(path)
            if (!(files.size == 0)) {
                for (i in files.indices) {
                    assetPaths.add("assets://" + path + "/" + files[i])
                }
            }
        } catch (e: IOException) {
        }

        return assetPaths
    }

    private fun listFolders(paintCategories: ArrayList<PaintCategory>, folderPath: String) {
        try {
            val assets = AppController.getInstance().applicationContext.assets
            val files = assets.list(folderPath)
            if (!(files.size == 0)) {
                for (name in files) {
                    val category = PaintCategory()
                    val entries =
                        AppController.getInstance().applicationContext.assets
                            .list("$folderPath/$name")
                    category.icon = "assets://" + folderPath + "/" + name + "/" + entries[0]
                    category.images = listAssets(ArrayList(), folderPath + "/" + name + "/" + entries[1])
                    paintCategories.add(category)
                }
            }
        } catch (e: IOException) {
        }
    }

    internal class AssetLoadTask : AsyncTask<String?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()

            // Clearing first stops a repeated loadAll from duplicating entries.
            stickers.clear()
            frames.clear()
            paints.clear()

            blurFrames.clear()
            blurIcons.clear()
            blurMasks.clear()

            bwFrames.clear()
            bwIcons.clear()
            bwMasks.clear()

            photoFrames.clear()
            photoIcons.clear()
            overlays.clear()

            photoBorders.clear()
            bgBorders.clear()

            categories.clear()
            categoryIds.clear()
        }

        /**
         * Each call fills one shared list in place, so the order only decides which list is ready
         * first.
         */
        override fun doInBackground(vararg strings: String?): Void? {
            populateCategories()
            listAssets(stickers, "stickers")
            listAssets(frames, "frames")
            listFolders(paints, "paints")

            listAssets(blurFrames, "shapes/blur_shape/frame")
            listAssets(blurIcons, "shapes/blur_shape/icon")
            listAssets(blurMasks, "shapes/blur_shape/mask")

            listAssets(bwFrames, "shapes/bw_shape/frame")
            listAssets(bwIcons, "shapes/bw_shape/icon")
            listAssets(bwMasks, "shapes/bw_shape/mask")

            listAssets(photoFrames, "shapes/photo_shape/frame")
            listAssets(photoIcons, "shapes/photo_shape/icon")

            listAssets(overlays, "overlays")

            listAssets(photoBorders, "photo_borders")
            listAssets(bgBorders, "bg_borders")

            return null
        }
    }
}
