/*
 * Persists blur-shape entries in the blurShapes SQLite table, each as an id plus icon, frame and
 * mask strings, and rebuilds them as ShapeItem objects. insertBlurShape adds one row per call, and
 * loadBlurShapes copies every row into a new list. Each method opens a fresh ResourcesDbHelper,
 * takes a writable database and closes it before returning, so nothing is cached between calls.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse.ShapeItem
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class BlurShapeDao {
    /**
     * Adds one row and returns its rowid from SQLiteDatabase.insert, or -1 on failure. No
     * existence check runs first, so calling it twice with one blurShapeId asks for two rows.
     */
    fun insertBlurShape(
        context: Context,
        blurShapeId: Int,
        blurShapeIcon: String,
        blurShapeFrame: String,
        blurShapeMask: String
    ): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_BLUR_SHAPE_ID, blurShapeId)
        contentValues.put(KEY_BLUR_SHAPE_ICON, blurShapeIcon)
        contentValues.put(KEY_BLUR_SHAPE_FRAME, blurShapeFrame)
        contentValues.put(KEY_BLUR_SHAPE_MASK, blurShapeMask)
        val result: Long = db.insert(TABLE_BLUR_SHAPES, null, contentValues)
        db.close()
        return result
    }

    fun loadBlurShapes(context: Context): ArrayList<ShapeItem> {
        val shapeItems: ArrayList<ShapeItem> = ArrayList<ShapeItem>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        // There is no WHERE or ORDER BY: all rows are read, in whatever order SQLite returns them.
        val query = "SELECT  * FROM " + TABLE_BLUR_SHAPES

        val cursor: Cursor? = db.rawQuery(query, null)

        // For an empty table moveToFirst returns false, and the method returns an empty list.
        if (cursor!!.moveToFirst()) {
            do {
                val shapeItem: ShapeItem = ShapeItem()
                // position holds the table's id column, while id holds the stored blurShapeId.
                shapeItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                shapeItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_BLUR_SHAPE_ID
                        )
                    )
                )
                shapeItem.icon = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BLUR_SHAPE_ICON
                        )
                    ))
                shapeItem.frames = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BLUR_SHAPE_FRAME
                        )
                    ))
                // mask is filled here from blurShapeMask. PhotoShapeDao has no such column and
                // leaves it unset.
                shapeItem.mask = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BLUR_SHAPE_MASK
                        )
                    )
                )
                shapeItems.add(shapeItem)
            } while (cursor.moveToNext())
        }
        db.close()
        cursor.close()
        return shapeItems
    }

    companion object {
        /**
         * These are the column names looked up by getColumnIndex. A name missing from the table
         * yields -1, and the read fails.
         */
        const val KEY_ID: String = "id"
        const val KEY_BLUR_SHAPE_ID: String = "blurShapeId"
        const val KEY_BLUR_SHAPE_ICON: String = "blurShapeIcon"
        const val KEY_BLUR_SHAPE_FRAME: String = "blurShapeFrame"
        const val KEY_BLUR_SHAPE_MASK: String = "blurShapeMask"
        const val TABLE_BLUR_SHAPES: String = "blurShapes"
    }
}
