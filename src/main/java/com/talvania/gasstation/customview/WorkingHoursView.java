/*
 * Shows a station's weekly opening hours as text. setWorkingHours goes through the list once,
 * keeping a copy of each day's entry and building a fallback with one line per entry. It then sets
 * one of three texts: a single range for the whole week, one range for Monday to Friday plus one
 * for the weekend, or the line-by-line fallback.
 */
package com.talvania.gasstation.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talvania.gasstation.R;
import com.talvania.gasstation.api.response.WorkingHour;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WorkingHoursView extends TextView {


    public WorkingHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null list leaves the current text unchanged; an empty list sets empty text.
     */
    public void setWorkingHours(List<WorkingHour> workingHours) {
        // Fill working hours
        if (workingHours != null) {
            SimpleDateFormat dateFormatHoursMinutes = new SimpleDateFormat("k:m.", Locale.getDefault());

            boolean hasMonday = false;
            boolean hasTuesday = false;
            boolean hasWednesday = false;
            boolean hasThursday = false;
            boolean hasFriday = false;
            boolean hasSaturday = false;
            boolean hasSunday = false;
            WorkingHour workingHourMonday = null;
            WorkingHour workingHourTuesday = null;
            WorkingHour workingHourWednesday = null;
            WorkingHour workingHourThursday = null;
            WorkingHour workingHourFriday = null;
            WorkingHour workingHourSaturday = null;
            WorkingHour workingHourSunday = null;

            // Fallback text, one "day: open-close" line per entry, in list order. If two entries
            // share a day id, both get a line, but only the later one is kept for the comparisons
            // below.
            String patternSimple = "";

            for (WorkingHour workingHour : workingHours) {
                if (workingHour.getDayId() == 1) {
                    hasMonday = true;
                    workingHourMonday = new WorkingHour(workingHour);
                    // getShortWeekdays is indexed by Calendar day constants, where 1 is Sunday and
                    // 2 is Monday. So day ids 1 to 6 map to indices 2 to 7; for example, id 3 uses
                    // index 4, Wednesday, in the default locale.
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[2] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                }
                if (workingHour.getDayId() == 2) {
                    hasTuesday = true;
                    workingHourTuesday = new WorkingHour(workingHour);
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[3] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                }
                if (workingHour.getDayId() == 3) {
                    hasWednesday = true;
                    workingHourWednesday = new WorkingHour(workingHour);
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[4] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                }
                if (workingHour.getDayId() == 4) {
                    hasThursday = true;
                    workingHourThursday = new WorkingHour(workingHour);
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[5] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                }
                if (workingHour.getDayId() == 5) {
                    hasFriday = true;
                    workingHourFriday = new WorkingHour(workingHour);
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[6] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                }
                if (workingHour.getDayId() == 6) {
                    hasSaturday = true;
                    workingHourSaturday = new WorkingHour(workingHour);
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[7] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                }
                if (workingHour.getDayId() == 7) {
                    // Day id 7 maps back to index 1, Sunday, so the ids run Monday to Sunday.
                    workingHourSunday = new WorkingHour(workingHour);
                    patternSimple += new DateFormatSymbols().getShortWeekdays()[1] + ": " + workingHour.getOpenTimeShort() + "-" + workingHour.getCloseTimeShort() + "\n";
                    hasSunday = true;
                }
            }

            // All seven flags are checked first, and && stops at the first false, so
            // haveSameTimeAs is only reached when every day's copy is non-null.
            if ((hasMonday && hasTuesday && hasWednesday && hasThursday && hasFriday && hasSaturday && hasSunday) &&
                    workingHourMonday.haveSameTimeAs(workingHourTuesday) &&
                    workingHourMonday.haveSameTimeAs(workingHourWednesday) &&
                    workingHourMonday.haveSameTimeAs(workingHourThursday) &&
                    workingHourMonday.haveSameTimeAs(workingHourFriday) &&
                    workingHourMonday.haveSameTimeAs(workingHourSaturday) &&
                    workingHourMonday.haveSameTimeAs(workingHourSunday)) {
                this.setText(String.format(getResources().getString(R.string.working_hours_same_whole_week), workingHourMonday.getOpenTimeShort(), workingHourMonday.getCloseTimeShort()));
            } else if ((hasMonday && hasTuesday && hasWednesday && hasThursday && hasFriday && hasSaturday && hasSunday) &&
                    workingHourMonday.haveSameTimeAs(workingHourTuesday) &&
                    workingHourTuesday.haveSameTimeAs(workingHourWednesday) &&
                    workingHourWednesday.haveSameTimeAs(workingHourThursday) &&
                    workingHourThursday.haveSameTimeAs(workingHourFriday) &&
                    !workingHourFriday.haveSameTimeAs(workingHourSaturday) &&
                    workingHourSaturday.haveSameTimeAs(workingHourSunday)) {
                this.setText(String.format(getResources().getString(R.string.working_hours_same_mon_fri_and_sat_sun), workingHourMonday.getOpenTimeShort(), workingHourMonday.getCloseTimeShort(), workingHourSaturday.getOpenTimeShort(), workingHourSaturday.getCloseTimeShort()));
            } else {
                // Used for any other pattern, including weeks with a missing day; each line ends
                // with a newline.
                this.setText(patternSimple);
            }
        }
    }
}
