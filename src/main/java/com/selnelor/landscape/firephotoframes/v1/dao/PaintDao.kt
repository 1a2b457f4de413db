/*
 * Stores paint categories in the paints SQLite table and reads them back as PaintCategory objects.
 * Each category has an id, an icon string and a comma-separated list of image strings. insertPaint
 * expects the image list already joined into one string, and loadPaints splits it back into a
 * list. Both methods open and close their own database through a new ResourcesDbHelper.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.PaintResponse.PaintCategory
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class PaintDao {
    /**
     * paintImages is stored as given, so callers must join the images with commas. Returns the new
     * rowid, or -1 if the insert fails.
     */
    fun insertPaint(context: Context, paintId: Int, paintImage: String, paintImages: String): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_PAINT_ID, paintId)
        contentValues.put(KEY_PAINT_IMAGE, paintImage)
        contentValues.put(KEY_PAINT_IMAGES, paintImages)
        val result: Long = db.insert(TABLE_PAINTS, null, contentValues)
        db.close()
        return result
    }

    fun loadPaints(context: Context): ArrayList<PaintCategory> {
        val paintItems: ArrayList<PaintCategory> = ArrayList<PaintCategory>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val query = "SELECT  * FROM " + TABLE_PAINTS

        val cursor: Cursor? = db.rawQuery(query, null)

        // With no rows, moveToFirst is false and the list stays empty.
        if (cursor!!.moveToFirst()) {
            do {
                val paintItem: PaintCategory = PaintCategory()
                paintItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                paintItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_PAINT_ID
                        )
                    )
                )
                paintItem.icon = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            KEY_PAINT_IMAGE
                        )
                    )
                )
                val paintImages: String = cursor.getString(
                    cursor.getColumnIndex(
                        KEY_PAINT_IMAGES
                    )
                )
                // Splits on commas and drops trailing empty pieces. For example, "a.png,b.png,"
                // gives [a.png, b.png], an empty string gives no images, and "a,,b" keeps its
                // middle empty entry.
                val images: Array<String> =
                    paintImages.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // A new ArrayList is built so that images is a mutable list separate from the
                // split array.
                paintItem.images = ArrayList<String>(listOf<String>(*images))
                paintItems.add(paintItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return paintItems
    }

    companion object {
        /**
         * paint_images holds the joined image string that loadPaints splits on commas.
         */
        const val KEY_ID: String = "id"
        const val KEY_PAINT_ID: String = "paint_id"
        const val KEY_PAINT_IMAGE: String = "paint_image"
        const val KEY_PAINT_IMAGES: String = "paint_images"
        const val TABLE_PAINTS: String = "paints"
    }
}
