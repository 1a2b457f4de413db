/*
 * Opens a SQLite database with nine tables, one per resource type, each holding an autoincrement
 * primary key, an INTEGER item id and one to three TEXT columns whose names come from the DAO
 * classes. SQLiteOpenHelper calls onCreate when the database does not exist yet and onUpgrade when
 * DATABASE_VERSION is above the stored version. onUpgrade drops every table and calls onCreate
 * again, so both paths build the same schema. createTable builds each CREATE statement.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selnelor.landscape.firephotoframes.v1.dao.BgBorderDao
import com.selnelor.landscape.firephotoframes.v1.dao.BlurShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.BwShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.FrameDao
import com.selnelor.landscape.firephotoframes.v1.dao.OverlayDao
import com.selnelor.landscape.firephotoframes.v1.dao.PaintDao
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoBorderDao
import com.selnelor.landscape.firephotoframes.v1.dao.PhotoShapeDao
import com.selnelor.landscape.firephotoframes.v1.dao.StickerStore

// The downloaded resources (their ids and urls), one table per DAO
class ResourcesDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * The column sets differ: paints have two TEXT columns, BlurShape and BwShape tables have
     * icon, frame and mask, and photo shapes have icon and frame only.
     */
    override fun onCreate(db: SQLiteDatabase) {
        createTable(db, FrameDao.TABLE_FRAMES, FrameDao.KEY_FRAME_ID + " INTEGER", FrameDao.KEY_FRAME_IMAGE + " TEXT")
        createTable(db, PhotoBorderDao.TABLE_PHOTO_BORDERS, PhotoBorderDao.KEY_PHOTO_BORDER_ID + " INTEGER",
                PhotoBorderDao.KEY_PHOTO_BORDER_IMAGE + " TEXT")
        createTable(db, BgBorderDao.TABLE_BG_BORDERS, BgBorderDao.KEY_BG_BORDER_ID + " INTEGER",
                BgBorderDao.KEY_BG_BORDER_IMAGE + " TEXT")
        createTable(db, OverlayDao.TABLE_OVERLAYS, OverlayDao.KEY_OVERLAY_ID + " INTEGER", OverlayDao.KEY_OVERLAY_IMAGE + " TEXT")
        createTable(db, PaintDao.TABLE_PAINTS, PaintDao.KEY_PAINT_ID + " INTEGER", PaintDao.KEY_PAINT_IMAGE + " TEXT",
                PaintDao.KEY_PAINT_IMAGES + " TEXT")
        createTable(db, BlurShapeDao.TABLE_BLUR_SHAPES, BlurShapeDao.KEY_BLUR_SHAPE_ID + " INTEGER",
                BlurShapeDao.KEY_BLUR_SHAPE_ICON + " TEXT", BlurShapeDao.KEY_BLUR_SHAPE_FRAME + " TEXT",
                BlurShapeDao.KEY_BLUR_SHAPE_MASK + " TEXT")
        createTable(db, BwShapeDao.TABLE_BW_SHAPES, BwShapeDao.KEY_BW_SHAPE_ID + " INTEGER",
                BwShapeDao.KEY_BW_SHAPE_ICON + " TEXT", BwShapeDao.KEY_BW_SHAPE_FRAME + " TEXT",
                BwShapeDao.KEY_BW_SHAPE_MASK + " TEXT")
        createTable(db, PhotoShapeDao.TABLE_PHOTO_SHAPES, PhotoShapeDao.KEY_PHOTO_SHAPE_ID + " INTEGER",
                PhotoShapeDao.KEY_PHOTO_SHAPE_ICON + " TEXT", PhotoShapeDao.KEY_PHOTO_SHAPE_FRAME + " TEXT")
        createTable(db, StickerStore.TABLE_STICKERS, StickerStore.KEY_STICKER_ID + " INTEGER",
                StickerStore.KEY_STICKER_IMAGE + " TEXT")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // This list has to match the tables made in onCreate. A table left off here would survive
        // the upgrade, and onCreate's CREATE TABLE, which has no IF NOT EXISTS, would then fail on
        // it.
        for (table in arrayOf(FrameDao.TABLE_FRAMES, PhotoBorderDao.TABLE_PHOTO_BORDERS, BgBorderDao.TABLE_BG_BORDERS,
                OverlayDao.TABLE_OVERLAYS, PaintDao.TABLE_PAINTS, BlurShapeDao.TABLE_BLUR_SHAPES,
                BwShapeDao.TABLE_BW_SHAPES, PhotoShapeDao.TABLE_PHOTO_SHAPES, StickerStore.TABLE_STICKERS)) {
            db.execSQL("DROP TABLE IF EXISTS " + table)
        }
        onCreate(db)
    }

    // every table keys its rows by "id", which the DAOs read back as the item position
    private fun createTable(db: SQLiteDatabase, table: String, vararg columns: String) {
        // For table t with columns "a INTEGER" and "b TEXT", this runs CREATE TABLE t (id INTEGER
        // PRIMARY KEY AUTOINCREMENT, a INTEGER, b TEXT). The names go in exactly as given.
        db.execSQL("CREATE TABLE " + table + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columns.joinToString(", ") + ")")
    }

    companion object {
        const val DATABASE_NAME: String = "resources.db"
        /**
         * Raising this makes onUpgrade run on the next open, which deletes every stored row.
         */
        const val DATABASE_VERSION: Int = 1
        const val KEY_ID: String = "id"
    }
}
