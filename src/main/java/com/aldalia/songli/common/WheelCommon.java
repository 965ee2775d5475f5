/*
 * Shows a bottom MyPopupWindow with year, month and day NumberPickers and reports the chosen date
 * through the OnScrollListener, giving the year as an offset from baseYear rather than the year
 * itself. dateWheel sets up the pickers and stores them in fields that updateDays and the change
 * listener read, so it must run before either of them. A later call points those fields at the new
 * popup's pickers.
 */
package com.aldalia.songli.common;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aldalia.songli.R;
import com.aldalia.songli.widget.MyPopupWindow;

import java.util.Calendar;

/**
 * Bottom date wheel. Every change is reported through OnScrollListener; saving reports the date
 * once more and sends message 3 to the handler.
 */
public class WheelCommon {

    private Activity activity;
    private Handler handler;
    private OnScrollListener listener;
    private NumberPicker npYear, npMonth, npDay;
    /**
     * Lowest selectable year; e.g. endYear E and yearCount 30 allow E-30 to E, and year E-5 is
     * reported as position 25.
     */
    private int baseYear;

    public WheelCommon(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void setScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Years run from endYear - yearCount to endYear; positions are reported from that first year.
     */
    public void dateWheel(int year, int month, int day, TextView anchor, int endYear, int yearCount) {
        View view = View.inflate(activity, R.layout.wheel_date, null);
        final MyPopupWindow popupWindow = new MyPopupWindow(activity, view, 0);
        baseYear = endYear - yearCount;
        npYear = (NumberPicker) view.findViewById(R.id.np_year);
        npMonth = (NumberPicker) view.findViewById(R.id.np_month);
        npDay = (NumberPicker) view.findViewById(R.id.np_day);
        npYear.setMinValue(baseYear);
        npYear.setMaxValue(endYear);
        npYear.setValue(year);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setValue(month);
        npDay.setMinValue(1);
        // Runs before the day is set, so the day range already fits the given month.
        updateDays();
        npDay.setValue(day);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A year or month change recomputes the day count, e.g. moving to February gives
                // 28 or 29 days; a day change cannot alter it.
                if (picker != npDay)
                    updateDays();
                if (listener != null)
                    listener.onScrollFinishData(npYear.getValue() - baseYear, npMonth.getValue(), npDay.getValue());
            }
        };
        npYear.setOnValueChangedListener(changeListener);
        npMonth.setOnValueChangedListener(changeListener);
        npDay.setOnValueChangedListener(changeListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without a save report, though scroll reports were already sent as
                // the wheels moved.
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int yearPosition = npYear.getValue() - baseYear;
                if (listener != null) {
                    listener.onScrollFinishData(yearPosition, npMonth.getValue(), npDay.getValue());
                    listener.onSaveData(yearPosition, npMonth.getValue(), npDay.getValue());
                }
                // Sent even when no listener is set.
                handler.sendEmptyMessage(3);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1; day 1 keeps set from rolling over into the
        // next month before the maximum is read.
        c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public interface OnScrollListener {
        void onScrollFinishData(int yearPosition, int month, int day);

        void onScrollFinishSex(int sex);

        void onSaveData(int yearPosition, int month, int day);

        void onSaveSex(int sex);
    }
}
