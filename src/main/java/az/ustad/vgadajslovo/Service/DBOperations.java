/*
 * Records which question IDs the player has answered, grouped by level, in the AnsweredQuestion
 * table. Writes open the writable database and close the helper around each call; reads take the
 * readable database through the same helper and leave it open.
 */
package az.ustad.vgadajslovo.Service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBOperations {
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context context;


    public DBOperations(Context c) {
        context = c;
        dbHelper = new DBHelper(context);
    }

    public DBOperations open() throws SQLException {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }


    /**
     * No check for an existing row is made, so inserting the same ID twice stores two rows.
     */
    public void insertAnsweredQuestion(String id, String level) {
        open();
        ContentValues contentValue = new ContentValues();
        contentValue.put("ID", id);
        contentValue.put("LEVEL", level);
        database.insert(DBHelper.AnsweredQuestion_Table, null, contentValue);
        close();
    }

    /**
     * Removes every answered question of the given level.
     */
    public void deleteAnsweredQuestionByLevel(String level) {
        open();
        database.delete(DBHelper.AnsweredQuestion_Table, " LEVEL = ?", new String[]{level});
        close();
    }

    /**
     * True when at least one row has this ID, whatever its level.
     */
    public boolean existAnsweredQuestion(String id) {

        Boolean ifExists = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from " + DBHelper.AnsweredQuestion_Table + " where ID = ?", new String[]{id});

            if (null != cursor && cursor.getCount() > 0) {
                ifExists = true;
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return ifExists;
    }

    /**
     * Returns the IDs of one level in query order, or an empty list when none match.
     */
    public List<String> getAnsweredQuestionGuidByLevel(String level) {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select ID from " + DBHelper.AnsweredQuestion_Table + " where LEVEL = ?", new String[]{level});
        if (cursor != null && cursor.moveToFirst()) {
            do
                list.add(cursor.getString(0));
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
