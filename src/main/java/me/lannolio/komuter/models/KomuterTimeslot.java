/*
 * Models one timetable row: the schedule and direction it belongs to, the departure time both as
 * "HH:mm" text and as seconds since midnight, and the train number. The seconds value is what
 * KomuterDatabase filters and sorts on, while getTimeString reformats the text for display.
 * populateKomuterTimeslot builds an instance from the current cursor row.
 */
package me.lannolio.komuter.models;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KomuterTimeslot {

    /**
     * The codes 1 and -1 match the direction column that KomuterDatabase filters on.
     */
    public enum LineDirection {
        kLineDirectionForward(1),
        kLineDirectionBackward(-1);

        private final int code;

        LineDirection(int code) {
            this.code = code;
        }

        public int toInt() {
            return code;
        }

        public String toString() {
            return String.valueOf(code);
        }
    }

    /**
     * The codes 1 and 2 match the schedule column.
     */
    public enum LineSchedule {
        kLineScheduleWeekday(1),
        kLineScheduleWeekend(2);

        private final int code;

        LineSchedule(int code) {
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
    public int schedule;
    public int direction;
    public String timeString;
    /**
     * For example, 07:05 is 7 × 3600 + 5 × 60 = 25500.
     */
    public int secondsSinceMidnight;
    public String trainNumberString;

    /**
     * Parses the 24-hour text and prints it in 12-hour form: "17:05" gives "5:05 PM", with the AM
     * or PM marker taken from the default locale. Text that does not parse leaves d null, so the
     * result is an empty string.
     */
    public String getTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        String output = "";
        Date d = null;
        try {
            d = format.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d != null) {
            output = timeFormat.format(d);
        }
        return output;
    }

    @Override
    public String toString() {
        return getTimeString();
    }

    public KomuterTimeslot(int id, int schedule, int direction, String timeString, int secondsSinceMidnight, String trainNumberString) {
        this.id = id;
        this.schedule = schedule;
        this.direction = direction;
        this.timeString = timeString;
        this.secondsSinceMidnight = secondsSinceMidnight;
        this.trainNumberString = trainNumberString;
    }

    /**
     * Any exception while reading the row is printed and yields null.
     */
    public static KomuterTimeslot populateKomuterTimeslot(Cursor res) {
        try {
            int columnId = res.getColumnIndexOrThrow("id");
            int columnSchedule = res.getColumnIndexOrThrow("schedule");
            int columnDirection = res.getColumnIndexOrThrow("direction");
            int columnTimeString = res.getColumnIndexOrThrow("time_string");
            int columnSecondsSinceMidnight = res.getColumnIndexOrThrow("seconds_since_midnight");
            int columnTrainNumberString = res.getColumnIndexOrThrow("train_number_string");
            int id = res.getInt(columnId);
            int schedule = res.getInt(columnSchedule);
            int direction = res.getInt(columnDirection);
            String timeString = res.getString(columnTimeString);
            int secondsSinceMidnight = res.getInt(columnSecondsSinceMidnight);
            String trainNumberString = res.getString(columnTrainNumberString);
            return new KomuterTimeslot(id, schedule, direction, timeString, secondsSinceMidnight, trainNumberString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
