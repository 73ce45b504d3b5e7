/*
 * Shows and edits three saved preferences: a schedule type, a timeslot type and whether ETAs are
 * shown. For each spinner, onCreate loads its labels from a string-array resource, restores the
 * saved index through Settings, and shows the matching entry of a parallel description array. It
 * then attaches a listener that writes each new choice back through Settings and refreshes the
 * description. The switch follows the same restore-then-listen order, and the up button closes the
 * screen.
 */
package me.lannolio.komuter;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import me.lannolio.komuter.models.Settings;

public class SettingActivity extends AppCompatActivity {
    Switch etaSwitch;
    TextView scheduleDescriptionTextView;
    Spinner scheduleSpinner;
    TextView timeslotDescriptionTextView;
    Spinner timeslotSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ArrayAdapter<CharSequence> adapter;
        this.scheduleDescriptionTextView = findViewById(R.id.scheduleDescription);
        this.scheduleSpinner = findViewById(R.id.scheduleSpinner);
        // createFromResource fills the spinner from settings_schedule_array; the order of entries
        // there fixes which integer each choice is stored as.
        adapter = ArrayAdapter.createFromResource(this, R.array.settings_schedule_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.scheduleSpinner.setAdapter(adapter);
        // The saved type is used both as the spinner position and as an index into the description
        // array, so it must lie within both arrays; a value past their end throws
        // ArrayIndexOutOfBoundsException on the next lines.
        int currScheduleType = Settings.getScheduleType(this);
        this.scheduleSpinner.setSelection(currScheduleType);
        this.scheduleDescriptionTextView.setText(getResources().getStringArray(R.array.settings_schedule_description_array)[currScheduleType]);
        this.scheduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position itself is persisted, so position 1 is saved as schedule type 1;
                // reordering the resource array would change what already saved values mean.
                Settings.saveScheduleType(SettingActivity.this, position);
                SettingActivity.this.scheduleDescriptionTextView.setText(SettingActivity.this.getResources().getStringArray(R.array.settings_schedule_description_array)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        this.timeslotDescriptionTextView = findViewById(R.id.timeslotDescription);
        this.timeslotSpinner = findViewById(R.id.timeslotSpinner);
        adapter = ArrayAdapter.createFromResource(this, R.array.settings_timeslot_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.timeslotSpinner.setAdapter(adapter);
        // As with the schedule, the stored timeslot type must index both settings_timeslot_array
        // and its description array.
        int currTimeslotType = Settings.getTimeslotType(this);
        this.timeslotSpinner.setSelection(currTimeslotType);
        this.timeslotDescriptionTextView.setText(getResources().getStringArray(R.array.settings_timeslot_description_array)[currTimeslotType]);
        this.timeslotSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Settings.saveTimeslotType(SettingActivity.this, position);
                SettingActivity.this.timeslotDescriptionTextView.setText(SettingActivity.this.getResources().getStringArray(R.array.settings_timeslot_description_array)[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        boolean etaSwitchSaveStatus = Settings.getEtaShouldDisplay(this);
        this.etaSwitch = findViewById(R.id.showEtaSwitch);
        this.etaSwitch.setText(getResources().getString(R.string.eta_switch));
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a redundant save.
        this.etaSwitch.setChecked(etaSwitchSaveStatus);
        this.etaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.saveEtaShouldDisplay(SettingActivity.this, isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the previous
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the menu empty on this screen.
        return true;
    }
}
