/*
 * Stores overlay images in the overlays SQLite table and returns them as OverlayImage objects.
 * insertOverlay writes one row of overlay_id and overlay_image, and loadOverlays reads every row
 * in SQLite's unspecified order. Each method builds a ResourcesDbHelper and opens and closes its
 * own writable database, so no connection outlives a call.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.OverlayResponse.OverlayCategory.OverlayImage
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class OverlayDao {
    /**
     * Gives back the rowid from SQLiteDatabase.insert, or -1 when the row cannot be inserted.
     */
    fun insertOverlay(context: Context, overlayId: Int, overlayImage: String): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_OVERLAY_ID, overlayId)
        contentValues.put(KEY_OVERLAY_IMAGE, overlayImage)
        val result: Long = db.insert(TABLE_OVERLAYS, null, contentValues)
        db.close()
        return result
    }

    fun loadOverlays(context: Context): ArrayList<OverlayImage> {
        val overlayItems: ArrayList<OverlayImage> = ArrayList<OverlayImage>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val query = "SELECT  * FROM " + TABLE_OVERLAYS

        val cursor: Cursor? = db.rawQuery(query, null)

        // An empty overlays table leaves moveToFirst false and yields an empty list.
        if (cursor!!.moveToFirst()) {
            do {
                val overlayItem: OverlayImage = OverlayImage()
                // position reads the table's id column and id reads overlay_id, so the two can
                // differ.
                overlayItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                overlayItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_OVERLAY_ID
                        )
                    )
                )
                overlayItem.original = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            KEY_OVERLAY_IMAGE
                        )
                    )
                )
                overlayItems.add(overlayItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return overlayItems
    }

    companion object {
        /**
         * These column names use snake_case, unlike the camelCase names of the border and shape
         * tables. Each must match the overlays schema for getColumnIndex to find it.
         */
        const val KEY_ID: String = "id"
        const val KEY_OVERLAY_ID: String = "overlay_id"
        const val KEY_OVERLAY_IMAGE: String = "overlay_image"
        const val TABLE_OVERLAYS: String = "overlays"
    }
}
