/*
 * Stores favorite songs in a single SQLite table, datafave, in data_fave.db, and reads them back
 * as FaveSong objects with the highest _id first. A schema version change drops and recreates the
 * table, so stored rows are lost.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.favorite.model.FaveSong;

public class FaveDatabase extends SQLiteOpenHelper {

    public FaveDatabase(Context context) {
        super(context, "data_fave.db", null, 1);
    }

    /**
     * Columns are read by position. Index 0 is the _id key and is skipped, so indices 1 to 6 must
     * follow the CREATE TABLE order: id, title, duration, size, love, image. An empty table gives
     * an empty list because moveToFirst returns false.
     */
    public List<FaveSong> loadFaves() {
        List<FaveSong>  favs = new ArrayList<>();
        String faves_db;
        SQLiteDatabase db = getWritableDatabase();
        faves_db = "SELECT  * FROM datafave ORDER BY _id DESC";
        Cursor cursor = db.rawQuery(faves_db, null);
        if (cursor.moveToFirst()) {
            do {
                FaveSong st = new FaveSong();
                st.id = cursor.getInt(1);
                st.title = cursor.getString(2);
                st.duration = cursor.getInt(3);
                st.size = cursor.getInt(4);
                st.love = cursor.getInt(5);
                st.image = cursor.getString(6);
                favs.add(st);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return favs;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE datafave ( _id INTEGER PRIMARY KEY, id INTEGER, title TEXT, duration INTEGER, size INTEGER, love INTEGER, image TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all rows before recreating the table exactly as onCreate
        // does.
        db.execSQL("DROP TABLE IF EXISTS datafave");
        db.execSQL("CREATE TABLE datafave ( _id INTEGER PRIMARY KEY, id INTEGER, title TEXT, duration INTEGER, size INTEGER, love INTEGER, image TEXT)");
    }
}
