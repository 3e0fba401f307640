/*
 * Creates the SQLite database that holds one AnsweredQuestion table with text ID and LEVEL
 * columns.
 */
package az.ustad.vgadajslovo.Service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String AnsweredQuestion_Table = "AnsweredQuestion";

    static final String DB_NAME = "milyoncu" + ".db";
    static final int DB_VERSION = 2;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_AnsweredQuestion = "create table " + AnsweredQuestion_Table + " (ID " + " TEXT " + " NOT NULL, " +
                "LEVEL " + " TEXT " + " NOT NULL" + ");";
        db.execSQL(CREATE_TABLE_AnsweredQuestion);
    }

    /**
     * Any version change drops the table and recreates it empty, so answered questions are lost
     * when DB_VERSION rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        String DROP_TABLE_AnsweredQuestion = "DROP TABLE IF EXISTS " + AnsweredQuestion_Table;
        db.execSQL(DROP_TABLE_AnsweredQuestion);

        onCreate(db);
    }
}
