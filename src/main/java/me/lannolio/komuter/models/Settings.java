/*
 * Stores three user choices in the private "settings_pref" preferences: a schedule type, a
 * timeslot type, and whether an ETA is shown. Each save writes with commit, which finishes the
 * write before returning, and each getter supplies a default when nothing was saved.
 */
package me.lannolio.komuter.models;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private static String PREF_NAME = "settings_pref";
    private static String SCHEDULE_PREF_ID = "schedule";
    private static String TIMESLOT_PREF_ID = "timeslot";
    private static String ETA_PREF_ID = "eta";

    public static void saveScheduleType(Context context, int type) {
        // Values outside 0 to 2 are dropped without a word, so the stored value stays as it was.
        if( type < 0 || type > 2) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SCHEDULE_PREF_ID, type);
        editor.commit();
    }

    /**
     * Returns 0 until a valid value has been saved.
     */
    public static int getScheduleType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(SCHEDULE_PREF_ID, 0);
    }

    public static void saveTimeslotType(Context context, int type) {
        // Only 0 and 1 are stored; other values leave the setting unchanged.
        if (type < 0 || type > 1) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TIMESLOT_PREF_ID, type);
        editor.commit();
    }

    public static int getTimeslotType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(TIMESLOT_PREF_ID, 0);
    }

    public static void saveEtaShouldDisplay(Context context, boolean shouldDisplay) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ETA_PREF_ID, shouldDisplay);
        editor.commit();
    }

    public static boolean getEtaShouldDisplay(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true when nothing was saved.
        return pref.getBoolean(ETA_PREF_ID, true);
    }
}
