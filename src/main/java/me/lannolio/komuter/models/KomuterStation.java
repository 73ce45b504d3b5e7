/*
 * Models one station row with id, name, line code and position, and maps the line code to a
 * display name and an ARGB color. populateKomuterStation reads the current cursor row by column
 * name, and StationLine gives the line codes that queries and comparisons use.
 */
package me.lannolio.komuter.models;

import android.database.Cursor;

public class KomuterStation {

    /**
     * The codes 1 to 3 are the values stored in the stations table's line column; toString returns
     * the code as text, not the constant name.
     */
    public enum StationLine {
        kStationLineBatuCavesTampin(1),
        kStationLineTanjungMalimPKlang(2),
        kStationLineKLSentralSkypark(3);

        private final int code;

        StationLine(int code) {
            this.code = code;
        }

        public int toInt() {
            return code;
        }

        public String toString() {
            return String.valueOf(code);
        }
    }

    public int id;
    public String name;
    public int line;
    public int position;

    public int getLine() {
        return line;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getLineString() {
        if (line == StationLine.kStationLineBatuCavesTampin.toInt()) {
            return "Batu Caves - Tampin";
        } else if (line == StationLine.kStationLineTanjungMalimPKlang.toInt()) {
            return "Tanjung Malim - Port Klang";
        } else if (line == StationLine.kStationLineKLSentralSkypark.toInt()) {
            return "KL Sentral - Skypark";
        }
        // Any code other than 1, 2 or 3 falls through to this text, and in getLineColor to opaque
        // white.
        return "Invalid line";
    }

    public int getLineColor() {
        if (line == StationLine.kStationLineBatuCavesTampin.toInt()) {
            // Colors are ARGB ints with full alpha (0xFF in the top byte).
            return 0xFFF44336;
        } else if (line == StationLine.kStationLineTanjungMalimPKlang.toInt()) {
            return 0xFF2196F3;
        } else if (line == StationLine.kStationLineKLSentralSkypark.toInt()) {
            return 0xFFE8A831;
        }
        return 0xFFFFFFFF;
    }

    public KomuterStation(int id, String name, int line, int position) {
        this.id = id;
        this.name = name;
        this.line = line;
        this.position = position;
    }

    /**
     * Any exception, such as a missing column, is printed and turns into null instead of a
     * station.
     */
    public static KomuterStation populateKomuterStation(Cursor res) {
        try {
            int columnId = res.getColumnIndexOrThrow("id");
            int columnName = res.getColumnIndexOrThrow("name");
            int columnLine = res.getColumnIndexOrThrow("line");
            int columnPosition = res.getColumnIndexOrThrow("position");
            int id = res.getInt(columnId);
            String name = res.getString(columnName);
            int line = res.getInt(columnLine);
            int position = res.getInt(columnPosition);
            return new KomuterStation(id, name, line, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
