/*
 * Opens the timetable database read-only from a path built once in the constructor.
 * getReadableDatabase reopens it whenever no handle exists or the last one was closed, so calling
 * close does not end use of the helper.
 */
package me.lannolio.komuter.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import me.lannolio.komuter.R;

/**
 * Opens the timetable that MyApplication copies to dataDir/databases/<sqlite_db_name>.db.
 */
public class DatabaseOpenHelper {

    private final String path;
    private SQLiteDatabase database;

    public DatabaseOpenHelper(Context context) {
        path = context.getApplicationInfo().dataDir + "/databases/" + context.getString(R.string.sqlite_db_name) + ".db";
    }

    /**
     * Throws an SQLException subclass if the file at path cannot be opened, and
     * getReadableDatabase passes that failure on to its caller.
     */
    public void openDataBase() throws SQLException {
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getReadableDatabase() {
        if (database == null || !database.isOpen()) {
            openDataBase();
        }
        return database;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
