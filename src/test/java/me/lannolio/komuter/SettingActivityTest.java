/*
 * Tests SettingActivity and the Settings store it writes. Spinner and switch changes are saved at
 * once and restored, with their descriptions, by a new activity. The up arrow finishes the
 * activity, MainActivity picks up its label on resume, and saves outside the allowed range are
 * ignored.
 */
package me.lannolio.komuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import me.lannolio.komuter.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyChangeIsSavedDescribedAndRestored() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The three schedule choices stand for values 0 to 2, and the two timeslot choices for 0
        // and 1.
        assertEquals(3, activity.scheduleSpinner.getCount());
        assertEquals(2, activity.timeslotSpinner.getCount());
        activity.scheduleSpinner.setSelection(2);
        activity.timeslotSpinner.setSelection(1);
        activity.etaSwitch.setChecked(false);
        // Spinner selections reach their listeners through posted messages, so the loopers are
        // drained before Settings is read.
        MainActivityTest.settle();
        assertEquals(2, Settings.getScheduleType(context));
        assertEquals(1, Settings.getTimeslotType(context));
        assertFalse(Settings.getEtaShouldDisplay(context));

        // A second activity reads the saved values back, and each description is the string-array
        // entry at the selected position.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(2, again.scheduleSpinner.getSelectedItemPosition());
        assertEquals(1, again.timeslotSpinner.getSelectedItemPosition());
        assertFalse(again.etaSwitch.isChecked());
        assertEquals(context.getResources().getStringArray(R.array.settings_schedule_description_array)[2], text(again.scheduleDescriptionTextView));
        assertEquals(context.getResources().getStringArray(R.array.settings_timeslot_description_array)[1], text(again.timeslotDescriptionTextView));
    }

    @Test
    public void upArrowFinishes() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainLabelFollowsTheTimeslotSettingOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView label = controller.get().findViewById(R.id.nextTrainAtLabelTextview);
        assertEquals("Next train at", text(label));
        Settings.saveTimeslotType(context, 1);
        // The label is set again on resume, so pause and resume are enough to show the new
        // timeslot type.
        controller.pause().resume();
        assertEquals("First train at", text(label));
    }

    @Test
    public void settingsKeepOnlyValuesInRange() {
        // ETA display is on when nothing has been saved.
        assertTrue(Settings.getEtaShouldDisplay(context));
        Settings.saveScheduleType(context, 2);
        // 3 and -1 fall outside 0 to 2 and are dropped, so 2 stays. Likewise timeslot 2 falls
        // outside 0 to 1 and is dropped.
        Settings.saveScheduleType(context, 3);
        Settings.saveScheduleType(context, -1);
        assertEquals(2, Settings.getScheduleType(context));
        Settings.saveTimeslotType(context, 1);
        Settings.saveTimeslotType(context, 2);
        assertEquals(1, Settings.getTimeslotType(context));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
