/*
 * Keeps a short history of saved trips, each a line code, a name and two indices, as one JSON
 * array in the "trips_pref" preferences, encoded and decoded with Gson. saveTrip reads the array,
 * replaces any trip of the same name, caps the count and appends the new trip at the end, so the
 * array runs from oldest to newest. loadTrips reverses it so callers get newest first. The line
 * helpers use the same codes, names and colors as KomuterStation.
 */
package me.lannolio.komuter.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Trip {
    private static String PREF_NAME = "trips_pref";
    private static String PREF_ID = "trips";

    public int line;
    public String name;
    public int fromIndex;
    public int toIndex;

    /**
     * Example: with five trips stored and a new name, the oldest is dropped and the new one
     * appended, leaving five. Saving a name already stored removes that entry first, so the size
     * goes from 5 to 4 and nothing else is dropped.
     */
    public static void saveTrip(Context context, Trip trip) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        Gson gson = new Gson();
        if (pref.contains(PREF_ID)) {
            String jsonString = pref.getString(PREF_ID, "");
            java.lang.reflect.Type type = new TypeToken<List<Trip>>(){}.getType();
            List<Trip> trips = gson.fromJson(jsonString, type);

            // remove an existing trip with the same name
            for(int i = 0; i < trips.size(); i++) {
                // Names are compared exactly, and only the first match is removed; a stored trip
                // with a null name throws NullPointerException here.
                if (trips.get(i).name.equals(trip.name)) {
                    trips.remove(i);
                    break;
                }
            }

            // keep at most 5 trips, dropping the oldest
            if (trips.size() > 4) {
                // Index 0 is the oldest, because new trips are always appended at the end.
                trips.remove(0);
            }

            trips.add(trip);
            editor.putString(PREF_ID, gson.toJson(trips));
            Log.d("d", "saving json of " + gson.toJson(trips));
            editor.commit();
        } else {
            List<Trip> trips = new ArrayList<>();
            trips.add(trip);
            editor.putString(PREF_ID, gson.toJson(trips));
            Log.d("d", "saving json of " + gson.toJson(trips));
            editor.commit();
        }
    }

    public static List<Trip> loadTrips(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        if (pref.contains(PREF_ID)) {
            String jsonString = pref.getString(PREF_ID, "");
            java.lang.reflect.Type type = new TypeToken<List<Trip>>(){}.getType();
            List<Trip> trips = gson.fromJson(jsonString, type);
            // Reversing puts the most recently saved trip first.
            Collections.reverse(trips);
            return trips;
        }
        return new ArrayList<>();
    }

    public String getLineString() {
        if (line == KomuterStation.StationLine.kStationLineBatuCavesTampin.toInt()) {
            return "Batu Caves - Tampin";
        } else if (line == KomuterStation.StationLine.kStationLineTanjungMalimPKlang.toInt()) {
            return "Tanjung Malim - Port Klang";
        } else if (line == KomuterStation.StationLine.kStationLineKLSentralSkypark.toInt()) {
            return "KL Sentral - Skypark";
        }
        return "Invalid line";
    }

    public int getLineColor() {
        if (line == KomuterStation.StationLine.kStationLineBatuCavesTampin.toInt()) {
            return 0xFFF44336;
        } else if (line == KomuterStation.StationLine.kStationLineTanjungMalimPKlang.toInt()) {
            return 0xFF2196F3;
        } else if (line == KomuterStation.StationLine.kStationLineKLSentralSkypark.toInt()) {
            return 0xFFE8A831;
        }
        return 0xFFFFFFFF;
    }
}
