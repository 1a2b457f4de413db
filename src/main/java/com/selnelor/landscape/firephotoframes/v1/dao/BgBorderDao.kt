/*
 * Writes background-border rows into the bgBorders SQLite table and reads them all back as
 * BorderItem objects. Both methods build their own ResourcesDbHelper and database handle, and both
 * close the database before returning. No state is shared between calls, so they can run in any
 * order.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.BorderResponse.BorderItem
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class BgBorderDao {
    /**
     * Returns the rowid that SQLiteDatabase.insert assigns, or -1 if the insert fails. Only the
     * border id and image columns are written.
     */
    fun insertBgBorder(context: Context, bgBorderId: Int, bgBorderImage: String): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_BG_BORDER_ID, bgBorderId)
        contentValues.put(KEY_BG_BORDER_IMAGE, bgBorderImage)
        val result: Long = db.insert(TABLE_BG_BORDERS, null, contentValues)
        db.close()
        return result
    }

    fun loadBgBorders(context: Context): ArrayList<BorderItem> {
        val borderItems: ArrayList<BorderItem> = ArrayList<BorderItem>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val query = "SELECT  * FROM " + TABLE_BG_BORDERS

        val cursor: Cursor? = db.rawQuery(query, null)

        // An empty table makes moveToFirst false, so an empty list is returned.
        if (cursor!!.moveToFirst()) {
            do {
                val bgBorderItem: BorderItem = BorderItem()
                // position comes from the row's own id column, which is separate from the stored
                // border id read next.
                bgBorderItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                bgBorderItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_BG_BORDER_ID
                        )
                    )
                )
                bgBorderItem.original = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BG_BORDER_IMAGE
                        )
                    ))
                borderItems.add(bgBorderItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return borderItems
    }

    companion object {
        /**
         * Names must match the table's columns: getColumnIndex gives -1 for an absent one, and the
         * read then fails.
         */
        const val KEY_ID: String = "id"
        const val KEY_BG_BORDER_ID: String = "photoBGId"
        const val KEY_BG_BORDER_IMAGE: String = "photoBGImage"
        const val TABLE_BG_BORDERS: String = "bgBorders"
    }
}
