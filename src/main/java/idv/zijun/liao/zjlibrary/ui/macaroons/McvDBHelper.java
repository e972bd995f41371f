/*
 * Stores calendar events in an SQLite database through a single shared helper. getInstance must
 * run before any other call: it creates the helper on first use and opens the writable database
 * that is held in a static field. Insert, both update overloads, delete, getEvent and getAll all
 * work on that field. closeDatabase closes the database and the helper and resets both, so the
 * next getInstance starts over. Each mcv_items row holds one McvEvent with the year, month and day
 * it belongs to, and reads rebuild McvEvent objects from fixed column positions.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.icu.text.SimpleDateFormat;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;

@RequiresApi(api = Build.VERSION_CODES.N)
public class McvDBHelper extends SQLiteOpenHelper {
    /**
     * Created once under the class lock with double-checked locking; volatile so other threads see
     * the fully built helper.
     */
    private static volatile McvDBHelper instance = null;
    /**
     * Shared connection for every query method; getInstance reopens it whenever it is null or has
     * been closed.
     */
    private static SQLiteDatabase database = null;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private McvDBHelper(@Nullable Context context, @Nullable String name,
                       @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static McvDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (McvDBHelper.class) {
                if (instance == null) {
                    // Once the helper exists, the context given to later calls is ignored; the
                    // file name and version 1 are fixed here.
                    instance = new McvDBHelper(context, "mcv.db", null, 1);
                }
            }
        }

        // Runs on every call and outside the lock, so a database closed through closeDatabase is
        // reopened by the next getInstance.
        if (database == null || !database.isOpen()) {
            database = instance.getWritableDatabase();
        }

        return instance;
    }

    /**
     * Closes the database before the helper; afterwards both statics are null, so the query
     * methods cannot run until getInstance is called again.
     */
    public void closeDatabase() {
        if (database != null) {
            synchronized (McvDBHelper.class) {
                if (database != null) {
                    database.close();
                }
            }
        }
        database = null;

        if (instance != null) {
            synchronized (McvDBHelper.class) {
                if (instance != null) {
                    instance.close();
                }
            }
        }
        instance = null;
    }

    public long insert(McvDate date, McvEvent event) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("year", date.getYear());
        contentValues.put("month", date.getMonth());
        contentValues.put("day", date.getDay());
        contentValues.put("indicator", event.getColor());
        contentValues.put("type", event.getType());
        contentValues.put("title", event.getTitle());
        contentValues.put("content", event.getContent());
        contentValues.put("complete", event.isComplete() ? 1 : 0);

        // Returns the new _id, or -1 when SQLite rejects the row, for example when title or
        // content is null against their NOT NULL columns.
        return database.insert("mcv_items", null, contentValues);
    }

    public int update(long id, McvDate date, McvEvent event) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("year", date.getYear());
        contentValues.put("month", date.getMonth());
        contentValues.put("day", date.getDay());
        contentValues.put("indicator", event.getColor());
        contentValues.put("type", event.getType());
        contentValues.put("title", event.getTitle());
        contentValues.put("content", event.getContent());
        contentValues.put("complete", event.isComplete() ? 1 : 0);
        // The long id is concatenated straight into the clause, so no selection arguments are
        // needed; the result is the number of rows changed, 0 when no row has that id.
        String where = "_id=" + id;
        return database.update("mcv_items", contentValues, where ,null);
    }

    public boolean delete(long id) {
        String where = "_id=" + id;
        // True only when at least one row matched the id.
        return database.delete("mcv_items", where, null) > 0;
    }

    /**
     * Same as the three-argument update, but the year, month and day columns of the row keep their
     * stored values.
     */
    public int update(long id, McvEvent event) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("indicator", event.getColor());
        contentValues.put("type", event.getType());
        contentValues.put("title", event.getTitle());
        contentValues.put("content", event.getContent());
        contentValues.put("complete", event.isComplete() ? 1 : 0);
        String where = "_id=" + id;
        return database.update("mcv_items", contentValues, where ,null);
    }

    public ArrayList<McvEvent> getEvent(int year, int month, int day) {
        ArrayList<McvEvent> list = new ArrayList<>();
        // A null column list selects every column in table order, which the fixed cursor positions
        // below rely on; each date part is bound as a string argument to its placeholder.
        Cursor cursor = database.query("mcv_items", null,
                "year=? and month=? and day=?",
                new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)}, null, null, null);

        while (cursor.moveToNext()) {
            // Positions follow the column order in onCreate: 0 is _id, 4 indicator (used as
            // color), 5 type, 6 title, 7 content and 8 complete, where any value other than 1
            // reads as false; columns 1 to 3, the date, are not read back.
            list.add(new McvEvent(cursor.getInt(4),
                    cursor.getString(6), cursor.getString(7),
                    cursor.getInt(8) == 1, cursor.getInt(5), cursor.getLong(0)));
        }

        cursor.close();

        return list;
    }

    public ArrayList<McvEvent> getAll() {
        ArrayList<McvEvent> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(
                "select * from mcv_items", null);

        // An empty table leaves moveToFirst false, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                list.add(new McvEvent(cursor.getInt(4),
                        cursor.getString(6), cursor.getString(7),
                        cursor.getInt(8) == 1, cursor.getInt(5), cursor.getLong(0)));
            } while (cursor.moveToNext());

        }

        cursor.close();

        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sqlMcvEvents = "CREATE TABLE mcv_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                               "year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, " +
                               "indicator INTEGER NOT NULL, type INTEGER NOT NULL, title TEXT NOT NULL, " +
                               "content TEXT NOT NULL, complete INTEGER NOT NULL)";

        // Same layout as mcv_items, but without the indicator column.
        String sqlMcvNotes = "CREATE TABLE mcv_notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "year INTEGER NOT NULL, month INTEGER NOT NULL, day INTEGER NOT NULL, " +
                "type INTEGER NOT NULL, title TEXT NOT NULL, " +
                "content TEXT NOT NULL, complete INTEGER NOT NULL)";

        db.execSQL(sqlMcvEvents);
        db.execSQL(sqlMcvNotes);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and their rows, then recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS mcv_items");
        db.execSQL("DROP TABLE IF EXISTS mcv_notes");
        onCreate(db);
    }
}
