// Stand-in for SingleDateAndTimePickerDialog (com.github.florent37), which the registry does not
// serve: the builder shows the platform's date picker and hands the chosen day to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private Date maxDate;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These options are ignored here, so the library's wheels, colours and hour or minute
         * columns never appear.
         */
        public Builder bottomSheet() { return this; }
        public Builder curved() { return this; }
        public Builder displayHours(boolean display) { return this; }
        public Builder displayMinutes(boolean display) { return this; }
        public Builder displayAmPm(boolean display) { return this; }
        public Builder displayMonth(boolean display) { return this; }
        public Builder displayYears(boolean display) { return this; }
        public Builder displayDaysOfMonth(boolean display) { return this; }
        public Builder displayDays(boolean display) { return this; }
        public Builder mainColor(int color) { return this; }

        public Builder maxDateRange(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            Calendar start = Calendar.getInstance();
            if (maxDate != null) start.setTime(maxDate);
            DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
                Calendar chosen = Calendar.getInstance();
                // Every pick lands at midnight here.
                chosen.set(year, month, day, 0, 0, 0);
                if (listener != null) listener.onDateSelected(chosen.getTime());
            }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            if (maxDate != null) dialog.getDatePicker().setMaxDate(maxDate.getTime());
            dialog.show();
        }
    }
}
