// Stand-in for com.android.datetimepicker's date dialog, which the registry does not serve: only
// its date-set listener is used.
package com.android.datetimepicker.date;

/**
 * Not a dialog here, unlike the library's.
 */
public class DatePickerDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }
}
