/*
 * Persists photo-border entries in the photoBorders SQLite table and reads them back as BorderItem
 * objects, the same item type BgBorderDao fills from its own table. insertPhotoBorder adds one row
 * of id and image, and loadPhotoBorders returns all rows in SQLite's unspecified order. Neither
 * method keeps a connection: each makes a ResourcesDbHelper, opens a writable database and closes
 * it before returning.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.BorderResponse.BorderItem
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class PhotoBorderDao {
    /**
     * Returns the rowid assigned by SQLiteDatabase.insert, or -1 on failure. No check prevents a
     * repeated photoBorderId.
     */
    fun insertPhotoBorder(context: Context, photoBorderId: Int, photoBorderImage: String): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_PHOTO_BORDER_ID, photoBorderId)
        contentValues.put(KEY_PHOTO_BORDER_IMAGE, photoBorderImage)
        val result: Long = db.insert(
            TABLE_PHOTO_BORDERS,
            null,
            contentValues
        )
        db.close()
        return result
    }

    fun loadPhotoBorders(context: Context): ArrayList<BorderItem> {
        val borderItems: ArrayList<BorderItem> = ArrayList<BorderItem>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val query = "SELECT  * FROM " + TABLE_PHOTO_BORDERS

        val cursor: Cursor? = db.rawQuery(query, null)

        // An empty table fails moveToFirst, and the method returns an empty list.
        if (cursor!!.moveToFirst()) {
            do {
                val photoBorderItem: BorderItem = BorderItem()
                // position is the row's id column, not photoBorderId.
                photoBorderItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                photoBorderItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_PHOTO_BORDER_ID
                        )
                    )
                )
                photoBorderItem.original = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_PHOTO_BORDER_IMAGE
                        )
                    ))
                borderItems.add(photoBorderItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return borderItems
    }

    companion object {
        /**
         * getColumnIndex returns -1 for a name the table lacks, and the cursor read then fails.
         */
        const val KEY_ID: String = "id"
        const val KEY_PHOTO_BORDER_ID: String = "photoBorderId"
        const val KEY_PHOTO_BORDER_IMAGE: String = "photoBorderImage"
        const val TABLE_PHOTO_BORDERS: String = "photoBorders"
    }
}
