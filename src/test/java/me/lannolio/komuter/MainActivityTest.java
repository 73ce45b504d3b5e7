/*
 * Drives MainActivity under Robolectric against the timetable database copied at startup, checking
 * the station pickers, fares, next-train times, recent trips, the refresh timer and the
 * KomuterDatabase queries. The helpers build on each other: type sets text and settles, pick types
 * and then clicks the matching drop-down row, and trip picks From and then To. Every UI change
 * must be followed by settle, because filter results are produced on a worker looper before they
 * reach the main looper. sql edits the copied file through its own read-write connection, so a
 * test can remove rows before it builds the activity.
 */
package me.lannolio.komuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.lannolio.komuter.adapter.KomuterBlurEtaAdapter;
import me.lannolio.komuter.adapter.KomuterBlurTimeslotAdapter;
import me.lannolio.komuter.app.MyApplication;
import me.lannolio.komuter.helper.KomuterDatabase;
import me.lannolio.komuter.models.KomuterStation;
import me.lannolio.komuter.models.KomuterTimeslot;
import me.lannolio.komuter.models.Settings;
import me.lannolio.komuter.models.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the same application the activities run in, so Settings saved through it are what
     * MainActivity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Lets the station filters, which run on their own thread, and the main looper finish. */
    static void settle() {
        // Worker loopers are idled before the main looper, so any filter results they post are
        // queued on the main looper before it is drained.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(AutoCompleteTextView field, String text) {
        // Focus comes first: AutoCompleteTextView only shows its filtered drop-down for a focused
        // field, and the activity reacts to focus changes on these fields.
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** Types the name and clicks its row in the drop-down, as a user picks a station. */
    static void pick(AutoCompleteTextView field, String name, int line) {
        type(field, name);
        // showDropDown creates the popup that ShadowListPopupWindow records, so the latest popup
        // holds this field's list.
        field.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            KomuterStation station = (KomuterStation) list.getItemAtPosition(i);
            // Matching on the line as well picks the right row when the same name is offered on
            // several lines.
            if (station.name.equals(name) && station.line == line) {
                // performItemClick needs a row view; a freshly built one is enough for the click
                // listener to receive position i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        // This is reached when no row has this name on this line, for example when an earlier From
        // pick has narrowed To to another line.
        throw new AssertionError(name + " is not offered");
    }

    static void trip(MainActivity activity, String from, String to, int line) {
        // From must be picked first, because picking it moves focus to To and narrows To's list to
        // the same line.
        pick(activity.startStationTextView, from, line);
        pick(activity.endStationTextView, to, line);
    }

    static void sql(Context context, String sql, Object... args) {
        // This is the same path DatabaseOpenHelper builds, so edits land in the file the activity
        // later opens.
        String path = context.getApplicationInfo().dataDir + "/databases/" + context.getString(R.string.sqlite_db_name) + ".db";
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(sql, args);
        // The connection is closed at once, so the change is written before the activity opens its
        // read-only connection.
        database.close();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startOffersEveryStationButLineThreeAndCopiesTheTimetableOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter from = activity.startStationTextView.getAdapter();
        assertEquals(14, from.getCount());
        for (int i = 0; i < from.getCount(); i++) {
            assertNotEquals(3, ((KomuterStation) from.getItem(i)).line);
        }
        File database = new File(context.getApplicationInfo().dataDir + "/databases/komuter61.db");
        // A known modification time is set first. If onCreate copied the file again the timestamp
        // would change, so an unchanged value shows the existing copy was kept.
        assertTrue(database.setLastModified(1000000L));
        ((MyApplication) context).onCreate();
        assertEquals(1000000L, database.lastModified());
    }

    @Test
    public void aCopyThatFailsHalfwayIsMadeAgainOnTheNextStart() throws Exception {
        File database = new File(context.getApplicationInfo().dataDir + "/databases/komuter61.db");
        // The copy made at startup is removed, so the failing copy starts from no file.
        assertTrue(database.delete());
        InputStream failing = new FilterInputStream(context.getResources().openRawResource(R.raw.komuter61sqlite)) {
            // Each read subtracts the whole buffer length, so the first call after 4096 bytes of
            // buffer space have been requested throws. With 1024-byte buffers, for example, the
            // fifth read fails.
            private int left = 4096;

            @Override
            public int read(byte[] buffer) throws IOException {
                if (left <= 0) {
                    throw new IOException("read error");
                }
                left -= buffer.length;
                return super.read(buffer);
            }
        };
        // copyBundledSqliteFile is private, so it is reached through reflection and invoked on the
        // application instance.
        Method copy = MyApplication.class.getDeclaredMethod("copyBundledSqliteFile", InputStream.class, String.class);
        copy.setAccessible(true);
        // null is the result expected from a copy that failed partway.
        assertNull(copy.invoke(context, failing, "komuter61"));

        ((MyApplication) context).onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A full list of 14 stations after the restart shows that onCreate replaced the broken
        // copy.
        assertEquals(14, activity.startStationTextView.getAdapter().getCount());
    }

    @Test
    public void pickingFromFiltersStationsAndNarrowsTo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The typed newline is stripped, so the field holds "KL", which matches three stations.
        type(activity.startStationTextView, "KL\n");
        assertEquals("KL", activity.startStationTextView.getText().toString());
        ListAdapter from = activity.startStationTextView.getAdapter();
        assertEquals(3, from.getCount());
        View row = from.getView(0, null, new FrameLayout(activity));
        assertEquals("KL Sentral", text(row, R.id.stationName));
        assertEquals("Batu Caves - Tampin", text(row, R.id.lineName));
        // The line label's background is a ColorDrawable in that line's colour.
        assertEquals(0xFFF44336, ((ColorDrawable) row.findViewById(R.id.lineName).getBackground()).getColor());

        // A newline in the middle of the text is removed too, so "Ra\nw" becomes "Raw".
        type(activity.endStationTextView, "Ra\nw");
        assertEquals("Raw", activity.endStationTextView.getText().toString());
        pick(activity.startStationTextView, "KL Sentral", 2);
        assertTrue(activity.endStationTextView.hasFocus());
        ListAdapter to = activity.endStationTextView.getAdapter();
        assertEquals(6, to.getCount());
        for (int i = 0; i < to.getCount(); i++) {
            KomuterStation station = (KomuterStation) to.getItem(i);
            assertEquals(2, station.line);
            assertNotEquals("KL Sentral", station.name);
        }

        pick(activity.endStationTextView, "Rawang", 2);
        // Focusing From after a full trip clears both fields.
        activity.startStationTextView.requestFocus();
        settle();
        assertEquals("", activity.startStationTextView.getText().toString());
        assertEquals("", activity.endStationTextView.getText().toString());
        type(activity.endStationTextView, "KL");
        assertEquals(3, to.getCount());
    }

    @Test
    public void pickingToShowsFaresNextTrainLockedRowsAndSavesTheTrip() {
        // Timeslot type 1 lists the day's first trains rather than those after now, and schedule
        // type 1 gives the weekday table, so the expected times do not depend on the clock.
        Settings.saveTimeslotType(context, 1);
        Settings.saveScheduleType(context, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        trip(activity, "Batu Caves", "Kajang", 1);
        assertEquals("RM 2.20", activity.cashTextView.getText().toString());
        assertEquals("RM 2.10", activity.cardTextView.getText().toString());
        assertEquals("5:30 AM", activity.nextTrainTextView.getText().toString());
        // With ETA display on by default, the grid uses the ETA adapter in a single column.
        assertTrue(activity.upcomingTrainsGridView.getAdapter() instanceof KomuterBlurEtaAdapter);
        assertEquals(36, activity.upcomingTrainsGridView.getCount());
        assertEquals(1, activity.upcomingTrainsGridView.getNumColumns());
        // Picking To saves the trip under the name "From → To" as the newest recent trip.
        assertEquals("Batu Caves → Kajang", Trip.loadTrips(activity).get(0).name);

        Settings.saveEtaShouldDisplay(activity, false);
        // The ETA setting is read again on resume, and settle lets the rebuilt grid finish.
        controller.pause().resume();
        settle();
        assertTrue(activity.upcomingTrainsGridView.getAdapter() instanceof KomuterBlurTimeslotAdapter);
        assertEquals(36, activity.upcomingTrainsGridView.getCount());
        // Without ETA the same 36 trains are laid out in two columns.
        assertEquals(2, activity.upcomingTrainsGridView.getNumColumns());
    }

    @Test
    public void directionFollowsPositionsAndScheduleFollowsSettingOrCalendar() {
        Settings.saveTimeslotType(context, 1);
        Settings.saveScheduleType(context, 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // backward, weekend: the first train leaves Tampin at 06:00 and reaches Kajang at 06:12
        trip(activity, "Kajang", "Batu Caves", 1);
        assertEquals("6:12 AM", activity.nextTrainTextView.getText().toString());
        assertEquals(18, activity.upcomingTrainsGridView.getCount());

        Settings.saveScheduleType(context, 0);
        trip(activity, "Batu Caves", "Kajang", 1);
        // Schedule type 0 follows today's weekday, so the expectation is worked out the same way:
        // Saturday or Sunday gives the weekend table's 6:00 AM, any other day 5:30 AM.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        assertEquals(weekend ? "6:00 AM" : "5:30 AM", activity.nextTrainTextView.getText().toString());
    }

    @Test
    public void missingFareShowsNilAndNoTrainLeftSaysSo() {
        sql(context, "DELETE FROM tickets WHERE line = ? AND start_position = ? AND end_position = ? AND price_type = ?", 1, 1, 5, 2);
        // Removing the timeslots of station id 1 leaves the board with the no-train message and
        // zero rows.
        sql(context, "DELETE FROM timeslots WHERE station_id = ?", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        trip(activity, "Batu Caves", "Kajang", 1);
        assertEquals("nil", activity.cashTextView.getText().toString());
        assertEquals("nil", activity.cardTextView.getText().toString());
        assertEquals("No upcoming train for today", activity.nextTrainTextView.getText().toString());
        assertEquals(0, activity.upcomingTrainsGridView.getCount());
    }

    @Test
    public void recentTripsListNewestFirstAndRefillTheFields() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved trip, the menu item only shows a toast and leaves the list hidden.
        shadowOf(activity).clickMenuItem(R.id.action_recent_trip);
        assertEquals("No recent trip saved, please select From / To Station", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.recentTripListView.getVisibility());

        trip(activity, "Batu Caves", "Kajang", 1);
        trip(activity, "Rawang", "KL Sentral", 2);
        shadowOf(activity).clickMenuItem(R.id.action_recent_trip);
        ListView list = activity.recentTripListView;
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list is newest first, so the later Rawang trip sits at position 0.
        assertEquals(2, list.getCount());
        assertEquals("Rawang → KL Sentral", ((Trip) list.getItemAtPosition(0)).name);
        assertEquals("Batu Caves → Kajang", ((Trip) list.getItemAtPosition(1)).name);

        // Clicking the older entry hides the list, refills both fields and looks up the fare
        // again.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        settle();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals("Batu Caves", activity.startStationTextView.getText().toString());
        assertEquals("Kajang", activity.endStationTextView.getText().toString());
        assertEquals("RM 2.20", activity.cashTextView.getText().toString());

        // Focusing To alone clears only To and keeps From for a new destination.
        activity.endStationTextView.requestFocus();
        assertEquals("Batu Caves", activity.startStationTextView.getText().toString());
        assertEquals("", activity.endStationTextView.getText().toString());
    }

    @Test
    public void timesRefreshEveryFifteenSecondsUntilDestroyed() {
        Settings.saveTimeslotType(context, 1);
        Settings.saveScheduleType(context, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        trip(activity, "Batu Caves", "Kajang", 1);
        // The schedule is changed after the board is shown, so the new weekend time appears only
        // when the next refresh runs.
        Settings.saveScheduleType(context, 2);
        // 14 seconds falls just short of the 15-second refresh, so 5:30 AM remains; one more
        // second triggers the refresh and shows 6:00 AM.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals("5:30 AM", activity.nextTrainTextView.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("6:00 AM", activity.nextTrainTextView.getText().toString());

        // After destroy the refresh no longer runs: switching back to schedule 1 and waiting two
        // periods still leaves 6:00 AM.
        controller.pause().stop().destroy();
        Settings.saveScheduleType(context, 1);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("6:00 AM", activity.nextTrainTextView.getText().toString());
    }

    @Test
    public void databaseFiltersByDirectionScheduleTimeAndTrainNumber() {
        KomuterDatabase database = new KomuterDatabase(context).open();
        int klSentral = database.getExactStation(1, 4).id;
        // Times are seconds since midnight, so 5 * 3600 + 48 * 60 = 20880 is 05:48. A slot exactly
        // at that time is included.
        List<KomuterTimeslot> forward = database.getDestinationTimeslots(klSentral, 1, 1, 5 * 3600 + 48 * 60);
        assertEquals("05:48", forward.get(0).timeString);
        // One second later the 05:48 slot drops out and 06:18 comes first, so the lower bound is
        // inclusive.
        assertEquals("06:18", database.getDestinationTimeslots(klSentral, 1, 1, 5 * 3600 + 48 * 60 + 1).get(0).timeString);
        // Direction -1 selects the backward table, whose first train from midnight is 11201.
        assertEquals("11201", database.getDestinationTimeslots(klSentral, -1, 1, 0).get(0).trainNumberString);
        // Schedule 2 selects another table, whose first train here is 06:18.
        assertEquals("06:18", database.getDestinationTimeslots(klSentral, 1, 2, 0).get(0).timeString);

        // Only the listed train numbers are returned; the entry containing an apostrophe checks
        // that such text still leaves a working query.
        List<KomuterTimeslot> upcoming = database.getUpcomingTimeslots(klSentral, 1, 1, 0, new String[]{"it's", "11102"});
        assertEquals(1, upcoming.size());
        assertEquals("11102", upcoming.get(0).trainNumberString);
        // The whole-day query follows the same rule: of 11103 and x', only 11103 matches.
        assertEquals(1, database.getTodayTimeslots(klSentral, 1, 1, new String[]{"11103", "x'"}).size());
        database.close();
    }

    @Test
    public void tripsKeepTheFiveNewestWithoutRepeats() {
        // There are seven saves with c twice. After f the list is f e d c b, with a dropped as the
        // list keeps five. Saving c again moves it to the front, giving c f e d b.
        for (String name : new String[]{"a", "b", "c", "d", "e", "f", "c"}) {
            Trip trip = new Trip();
            trip.name = name;
            Trip.saveTrip(context, trip);
        }
        StringBuilder names = new StringBuilder();
        for (Trip trip : Trip.loadTrips(context)) {
            names.append(trip.name);
        }
        assertEquals("cfedb", names.toString());
    }
}
