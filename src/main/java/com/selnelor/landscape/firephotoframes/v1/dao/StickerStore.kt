/*
 * Stores and reads sticker records in the stickers table of the database that ResourcesDbHelper
 * opens. Each method creates its own helper and closes the database before it returns, so no
 * connection is held between calls. insertSticker writes one row holding an id and an image
 * string, and loadStickers maps every row back to a StickerImage.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.StickerResponse.StickerCategory.StickerImage
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class StickerStore {
    fun insertSticker(context: Context, stickerId: Int, stickerImage: String): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.writableDatabase
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_STICKER_ID, stickerId)
        contentValues.put(KEY_STICKER_IMAGE, stickerImage)
        // insert returns the new row id, or -1 when the insert fails, and that value is passed
        // straight back to the caller.
        val result: Long = db.insert(TABLE_STICKERS, null, contentValues)
        db.close()
        return result
    }

    fun loadStickers(context: Context): ArrayList<StickerImage> {
        val stickerImages: ArrayList<StickerImage> = ArrayList<StickerImage>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.writableDatabase
        // The query reads the whole table with no ORDER BY, so rows come back in whatever order
        // SQLite returns them.
        val query = "SELECT  * FROM " + TABLE_STICKERS

        val cursor: Cursor = db.rawQuery(query, null)

        // moveToFirst is false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                val stickerImage: StickerImage = StickerImage()
                // Columns are looked up by name, so the read does not depend on where they sit in
                // the table.
                stickerImage.id = cursor.getInt(cursor.getColumnIndex(KEY_STICKER_ID))
                stickerImage.original = cursor.getString(cursor.getColumnIndex(KEY_STICKER_IMAGE))
                stickerImages.add(stickerImage)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return stickerImages
    }

    companion object {
        const val KEY_STICKER_ID: String = "stickerId"
        const val KEY_STICKER_IMAGE: String = "stickerImage"
        const val TABLE_STICKERS: String = "stickers"
    }
}
