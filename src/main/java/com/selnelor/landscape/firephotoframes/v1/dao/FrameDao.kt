/*
 * Saves frame entries as pairs of id and image string in the frames SQLite table, and loads the
 * whole table back as FrameItem objects. Each method creates its own ResourcesDbHelper, opens a
 * writable database and closes it before returning, so calls share no connection.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.FramesResponse.FrameItem
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class FrameDao {
    /**
     * Returns the rowid of the inserted row, or -1 if SQLiteDatabase.insert fails.
     */
    fun insertFrame(context: Context, frameId: Int, frameImage: String): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_FRAME_ID, frameId)
        contentValues.put(KEY_FRAME_IMAGE, frameImage)
        val result: Long = db.insert(TABLE_FRAMES, null, contentValues)
        db.close()
        return result
    }

    fun loadFrames(context: Context): ArrayList<FrameItem> {
        val frameItems: ArrayList<FrameItem> = ArrayList<FrameItem>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val query = "SELECT  * FROM " + TABLE_FRAMES

        val cursor: Cursor? = db.rawQuery(query, null)

        // If there are no rows, moveToFirst fails and an empty list comes back.
        if (cursor!!.moveToFirst()) {
            do {
                val frameItem: FrameItem = FrameItem()
                // position is copied from the id column and id from frameId. For a row with id 3
                // and frameId 12, the item gets position 3 and id 12.
                frameItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                frameItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_FRAME_ID
                        )
                    )
                )
                frameItem.original = (
                    cursor.getString(cursor.getColumnIndex(KEY_FRAME_IMAGE))
                )
                frameItems.add(frameItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return frameItems
    }

    companion object {
        /**
         * These are the lookup keys for getColumnIndex. A key absent from the table gives -1, and
         * the read fails.
         */
        const val KEY_ID: String = "id"
        const val KEY_FRAME_ID: String = "frameId"
        const val KEY_FRAME_IMAGE: String = "frameImage"
        const val TABLE_FRAMES: String = "frames"
    }
}
