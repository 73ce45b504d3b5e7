/*
 * Reads stations, tickets and timeslots from the SQLite timetable through a DatabaseOpenHelper and
 * maps each cursor row to a model object with the models' populate methods. open() must run before
 * any query, since it alone sets the database handle they all use; close() releases it through the
 * helper. Every query opens a cursor, walks it from the first row, closes it and returns a list, a
 * single object or null. Failures raised as SQLException are swallowed, so callers see an empty or
 * partial list or null rather than an error.
 */
package me.lannolio.komuter.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.lannolio.komuter.models.KomuterStation;
import me.lannolio.komuter.models.KomuterTicket;
import me.lannolio.komuter.models.KomuterTimeslot;

public class KomuterDatabase {

    private final Context context;
    /**
     * Null until open() runs; a query called before that fails with NullPointerException, which
     * the SQLException catches do not cover.
     */
    private SQLiteDatabase database;
    private DatabaseOpenHelper dbHelper;

    public KomuterDatabase(Context c) {
        context = c;
        dbHelper = new DatabaseOpenHelper(context);
    }

    public KomuterDatabase open() throws SQLException {
        // The helper is asked to open the database and is closed again before a readable handle is
        // taken, so the kept handle comes from getReadableDatabase alone.
        dbHelper.openDataBase();
        dbHelper.close();
        database = dbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public List<KomuterStation> getAllStations() {
        // stations of line 3 (KL Sentral - Skypark) are left out
        List<KomuterStation> komuterStations = new ArrayList<>();
        try {
            Cursor res = database.rawQuery("SELECT * FROM stations WHERE line != 3", null);
            if (res.moveToFirst()) {
                do {
                    KomuterStation station = KomuterStation.populateKomuterStation(res);
                    komuterStations.add(station);
                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException e) {

        }
        // A null from populateKomuterStation is added as it is, so the list can hold null entries.
        return komuterStations;
    }

    /**
     * Returns the stations of one line in table order, minus the one at excludePosition; a
     * position that matches nothing leaves the full line.
     */
    public List<KomuterStation> getStations(int stationLine, int excludePosition) {
        List<KomuterStation> komuterStations = new ArrayList<>();
        try {
            Cursor res = database.rawQuery("SELECT * FROM stations WHERE line = ? AND position != ?", new String[]{String.valueOf(stationLine), String.valueOf(excludePosition)});
            if (res.moveToFirst()) {
                do {
                    KomuterStation station = KomuterStation.populateKomuterStation(res);
                    komuterStations.add(station);
                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException e) {

        }
        return komuterStations;
    }

    /**
     * Returns the first matching row only, or null when line and position match no station.
     */
    public KomuterStation getExactStation(int stationLine, int position) {
        try {
            Cursor res = database.rawQuery("SELECT * FROM stations WHERE line = ? AND position = ?", new String[]{String.valueOf(stationLine), String.valueOf(position)});
            if (res.moveToFirst()) {
                KomuterStation station = KomuterStation.populateKomuterStation(res);
                res.close();
                return station;
            }
            res.close();
        } catch (SQLException e) {

        }
        return null;
    }

    /**
     * Looks up the fare for one start and end pair on a line and one price type code, such as
     * PriceType's 1 or 2, or null when no row matches. The pair is matched as given, so start 2 to
     * end 5 and start 5 to end 2 are separate rows.
     */
    public KomuterTicket getTicket(int stationLine, int startPosition, int endPosition, int priceType) {
        try {
            Cursor res = database.rawQuery("SELECT * FROM tickets WHERE line = ? AND start_position = ? AND end_position = ? AND price_type = ?", new String[]{String.valueOf(stationLine), String.valueOf(startPosition), String.valueOf(endPosition), String.valueOf(priceType)});
            if (res.moveToFirst()) {
                KomuterTicket ticket = KomuterTicket.populateKomuterTicket(res);
                res.close();
                return ticket;
            }
            res.close();
        } catch (SQLException e) {

        }
        return null;
    }

    public List<KomuterTimeslot> getDestinationTimeslots(int station_id, int direction, int schedule, int currentSeconds) {
        List<KomuterTimeslot> komuterTimeslots = new ArrayList<>();
        try {
            // The bound >= keeps a train leaving exactly now: with currentSeconds 30600
            // (08:30:00), a row at 30600 is returned but one at 30599 is not; rows come back
            // earliest first.
            Cursor res = database.rawQuery("SELECT * FROM timeslots WHERE station_id = ? AND direction = ? AND schedule = ? AND seconds_since_midnight >= ? ORDER BY seconds_since_midnight", new String[]{String.valueOf(station_id), String.valueOf(direction), String.valueOf(schedule), String.valueOf(currentSeconds)});
            if (res.moveToFirst()) {
                do {
                    KomuterTimeslot timeslot = KomuterTimeslot.populateKomuterTimeslot(res);
                    komuterTimeslots.add(timeslot);
                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException e) {

        }
        return komuterTimeslots;
    }

    public List<KomuterTimeslot> getUpcomingTimeslots(int station_id, int direction, int schedule, int currentSeconds, String[] trainNumberArray) {
        List<KomuterTimeslot> komuterTimeslots = new ArrayList<>();
        // The IN list is built as quoted literals and put into the SQL text, with the numeric
        // filters added the same way; only trains whose train_number_string is in the list are
        // returned.
        String useTrainNumbers = quoteTrainNumbers(trainNumberArray);
        try {
            String sql = "SELECT * FROM timeslots WHERE station_id = " + String.valueOf(station_id) + " AND direction = " + String.valueOf(direction) + " AND schedule = " + String.valueOf(schedule) + " AND seconds_since_midnight >= " + String.valueOf(currentSeconds) + " AND train_number_string IN (" + useTrainNumbers + ") ORDER BY seconds_since_midnight";
            Log.d("d", sql);
            Cursor res = database.rawQuery(sql, null);
            if (res.moveToFirst()) {
                do {
                    KomuterTimeslot timeslot = KomuterTimeslot.populateKomuterTimeslot(res);
                    komuterTimeslots.add(timeslot);
                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException e) {

        }
        return komuterTimeslots;
    }

    /**
     * Applies the same filter as getUpcomingTimeslots without the time bound, so the whole day's
     * matching trains come back, earliest first.
     */
    public List<KomuterTimeslot> getTodayTimeslots(int station_id, int direction, int schedule, String[] trainNumberArray) {
        List<KomuterTimeslot> komuterTimeslots = new ArrayList<>();

        String useTrainNumbers = quoteTrainNumbers(trainNumberArray);
        try {
            String sql = "SELECT * FROM timeslots WHERE station_id = " + String.valueOf(station_id) + " AND direction = " + String.valueOf(direction) + " AND schedule = " + String.valueOf(schedule) + " AND train_number_string IN (" + useTrainNumbers + ") ORDER BY seconds_since_midnight";
            Cursor res = database.rawQuery(sql, null);
            if (res.moveToFirst()) {
                do {
                    KomuterTimeslot timeslot = KomuterTimeslot.populateKomuterTimeslot(res);
                    komuterTimeslots.add(timeslot);
                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException e) {

        }
        return komuterTimeslots;
    }

    // Builds a comma separated list of SQL string literals, escaping embedded quotes
    private static String quoteTrainNumbers(String[] trainNumberArray) {
        String[] escaped = new String[trainNumberArray.length];
        for (int i = 0; i < trainNumberArray.length; i++) {
            // A null element becomes the text null through String.valueOf, and each single quote
            // is doubled: {"2101", "A'B"} gives '2101','A''B'.
            escaped[i] = String.valueOf(trainNumberArray[i]).replace("'", "''");
        }
        // An empty array still yields '' so the IN clause stays valid and matches only empty train
        // numbers; a null array throws NullPointerException at its length.
        return "'" + String.join("','", escaped) + "'";
    }

    /**
     * Walks every station name and discards it; the method returns nothing.
     */
    public void test() {
        try {
            Cursor res = database.rawQuery("SELECT name FROM stations", null);
            if (res.moveToFirst()) {
                do {
                    res.getString(0);
                } while (res.moveToNext());
            }
            res.close();
        } catch (SQLException e) {

        }
    }
}
