/*
 * Stores photo-shape entries in the photoShapes SQLite table as an id plus icon and frame strings,
 * and loads them back as ShapeItem objects. It follows BlurShapeDao and BwShapeDao but has no mask
 * column, so loaded items never get a mask set here. Each method opens its own writable database
 * via a new ResourcesDbHelper and closes it before returning.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse.ShapeItem
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class PhotoShapeDao {
    /**
     * Writes one row and returns its rowid, or -1 if SQLiteDatabase.insert fails. There is no mask
     * parameter.
     */
    fun insertPhotoShape(
        context: Context,
        photoShapeId: Int,
        photoShapeIcon: String,
        photoShapeFrame: String
    ): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_PHOTO_SHAPE_ID, photoShapeId)
        contentValues.put(KEY_PHOTO_SHAPE_ICON, photoShapeIcon)
        contentValues.put(KEY_PHOTO_SHAPE_FRAME, photoShapeFrame)
        val result: Long = db.insert(
            TABLE_PHOTO_SHAPES,
            null,
            contentValues
        )
        db.close()
        return result
    }

    fun loadPhotoShapes(context: Context): ArrayList<ShapeItem> {
        val shapeItems: ArrayList<ShapeItem> = ArrayList<ShapeItem>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val query = "SELECT  * FROM " + TABLE_PHOTO_SHAPES

        val cursor: Cursor? = db.rawQuery(query, null)

        // With no rows, moveToFirst is false and an empty list is returned.
        if (cursor!!.moveToFirst()) {
            do {
                val shapeItem: ShapeItem = ShapeItem()
                // position reads the table's id column, while id reads photoShapeId.
                shapeItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                shapeItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_PHOTO_SHAPE_ID
                        )
                    )
                )
                shapeItem.icon = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_PHOTO_SHAPE_ICON
                        )
                    ))
                // frames gets the stored frame string unchanged, and mask is left at whatever
                // ShapeItem's constructor sets.
                shapeItem.frames = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_PHOTO_SHAPE_FRAME
                        )
                    ))
                shapeItems.add(shapeItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return shapeItems
    }

    companion object {
        /**
         * Each name must match a photoShapes column for getColumnIndex to find it, since an
         * unknown name gives -1.
         */
        const val KEY_ID: String = "id"
        const val KEY_PHOTO_SHAPE_ID: String = "photoShapeId"
        const val KEY_PHOTO_SHAPE_ICON: String = "photoShapeIcon"
        const val KEY_PHOTO_SHAPE_FRAME: String = "photoShapeFrame"
        const val TABLE_PHOTO_SHAPES: String = "photoShapes"
    }
}
