/*
 * Opens the "images.db" SQLite file at version 1 and creates a single table in which each row
 * holds an image path, a date, a name and a type, keyed by BaseColumns._ID. ImagesContent reads
 * and writes this table through the helper, and COLUMNS supplies the table and column names to
 * both.
 */
package com.brisatix.editor.DATABASE;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ImagesDB extends SQLiteOpenHelper {

    private static final int VERSION_DATABASE = 1;
    private static final String DATABASE_NAME = "images.db";

    /**
     * Package-private, so only code in this package, such as the provider, can open the helper.
     */
    ImagesDB(Context context){
        super(context, DATABASE_NAME, null, VERSION_DATABASE);
    }

    @Override
    public void onCreate( SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so the id that insert returns
        // equals _ID. This is what makes the provider's "picture/<id>" URIs address the inserted
        // row.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ COLUMNS._TABLE_NAME +" ( "+ COLUMNS._ID +" INTEGER NOT NULL PRIMARY KEY , "
                + COLUMNS._PATH_COL + " TEXT NOT NULL" +", "+ COLUMNS._DATE_COL +" INTEGER NOT NULL "
                + "," + COLUMNS._NAME_PIC+ " TEXT NOT NULL" +", "+ COLUMNS._TYPE_PIC +" INTEGER NOT NULL)";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row and starts an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + COLUMNS._TABLE_NAME);
        onCreate(db);
    }


    /**
     * Inherits _ID and _COUNT from BaseColumns. The table name is package-private, while the
     * column names are public for callers that build ContentValues.
     */
    public static class COLUMNS implements BaseColumns {
        static final String _TABLE_NAME = "img_table";
        public static final String _PATH_COL = "img_path";
        public static final String _DATE_COL = "img_date";
        public static final String _NAME_PIC = "img_name";
        public static final String _TYPE_PIC = "img_type";

    }
}
