/*
 * Keeps black-and-white shape entries in the bwShapes SQLite table. insertBwShape stores an id
 * with icon, frame and mask strings, and loadBwShapes turns every stored row into a ShapeItem. It
 * mirrors BlurShapeDao column for column under different names. Neither method holds a database
 * between calls: each builds a ResourcesDbHelper, opens a writable database and closes it before
 * returning.
 */
package com.selnelor.landscape.firephotoframes.v1.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse.ShapeItem
import com.selnelor.landscape.firephotoframes.v1.utils.ResourcesDbHelper

class BwShapeDao {
    /**
     * The result is the new rowid from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    fun insertBwShape(
        context: Context,
        bwShapeId: Int,
        bwShapeIcon: String,
        bwShapeFrame: String,
        bwShapeMask: String
    ): Long {
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        val contentValues: ContentValues = ContentValues()
        contentValues.put(KEY_BW_SHAPE_ID, bwShapeId)
        contentValues.put(KEY_BW_SHAPE_ICON, bwShapeIcon)
        contentValues.put(KEY_BW_SHAPE_FRAME, bwShapeFrame)
        contentValues.put(KEY_BW_SHAPE_MASK, bwShapeMask)
        val result: Long = db.insert(
            TABLE_BW_SHAPES,
            null,
            contentValues
        )
        db.close()
        return result
    }

    fun loadBwShapes(context: Context): ArrayList<ShapeItem> {
        val shapeItems: ArrayList<ShapeItem> = ArrayList<ShapeItem>()
        val resourcesDbHelper: ResourcesDbHelper = ResourcesDbHelper(context)
        val db: SQLiteDatabase = resourcesDbHelper.getWritableDatabase()
        // Selects all columns of all rows with no ordering clause, so list order follows SQLite's
        // scan order.
        val query = "SELECT  * FROM " + TABLE_BW_SHAPES

        val cursor: Cursor? = db.rawQuery(query, null)

        // When the cursor is empty, moveToFirst is false and the loop body never runs.
        if (cursor!!.moveToFirst()) {
            do {
                val shapeItem: ShapeItem = ShapeItem()
                // position is the table's own id column, kept apart from the bwShapeId stored in
                // id.
                shapeItem.position = (
                    cursor.getInt(cursor.getColumnIndex(KEY_ID))
                )
                shapeItem.id = (
                    cursor.getInt(
                        cursor.getColumnIndex(
                            KEY_BW_SHAPE_ID
                        )
                    )
                )
                shapeItem.icon = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BW_SHAPE_ICON
                        )
                    ))
                // frames receives the single frame string as stored, with no splitting.
                shapeItem.frames = (cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BW_SHAPE_FRAME
                        )
                    ))
                shapeItem.mask = (
                    cursor.getString(
                        cursor.getColumnIndex(
                            KEY_BW_SHAPE_MASK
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
         * These names must equal the table's column names, since getColumnIndex returns -1 for any
         * it cannot find.
         */
        const val KEY_ID: String = "id"
        const val KEY_BW_SHAPE_ID: String = "bwShapeId"
        const val KEY_BW_SHAPE_ICON: String = "bwShapeIcon"
        const val KEY_BW_SHAPE_FRAME: String = "bwShapeFrame"
        const val KEY_BW_SHAPE_MASK: String = "bwShapeMask"
        const val TABLE_BW_SHAPES: String = "bwShapes"
    }
}
