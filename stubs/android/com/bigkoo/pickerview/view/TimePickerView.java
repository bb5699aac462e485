/* Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry serves here:
   the time picker as a dialog of NumberPickers kept inside the allowed range. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Calendar value = Calendar.getInstance();
    private final Calendar start, end;
    private final boolean cyclic;
    private final AlertDialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar date,
                          Calendar start, Calendar end, boolean cyclic, boolean outSideCancelable,
                          int submitColor, int cancelColor) {
        this.start = start;
        this.end = end;
        this.cyclic = cyclic;
        // Hidden fields keep the values of the starting date.
        value.setTimeInMillis(date != null ? date.getTimeInMillis() : System.currentTimeMillis());
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setMinValue(MIN[i]);
            picker.setMaxValue(MAX[i]);
            picker.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> readPickers());
            row.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        if (start != null) pickers[0].setMinValue(start.get(Calendar.YEAR));
        if (end != null) pickers[0].setMaxValue(end.get(Calendar.YEAR));
        showValue();
        // Unlike the library, which by default shows its wheels in a panel added to the bottom of
        // the activity's window, this stub shows them in an AlertDialog.
        dialog = new AlertDialog.Builder(context).setView(row)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.setOnShowListener(d -> {
            Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            submit.setTextColor(submitColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
            submit.setOnClickListener(v -> {
                dialog.dismiss();
                listener.onTimeSelect(value.getTime(), v);
            });
        });
    }

    public void show() {
        dialog.show();
    }

    private void readPickers() {
        value.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i != 2) value.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        value.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), value.getActualMaximum(Calendar.DAY_OF_MONTH)));
        showValue();
    }

    /** Clamps the value into the range (whole seconds) and puts it on the pickers. */
    private void showValue() {
        long time = value.getTimeInMillis() / 1000 * 1000;
        if (start != null) time = Math.max(time, (start.getTimeInMillis() + 999) / 1000 * 1000);
        if (end != null) time = Math.min(time, end.getTimeInMillis() / 1000 * 1000);
        value.setTimeInMillis(time);
        pickers[2].setMaxValue(value.getActualMaximum(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < FIELDS.length; i++) {
            pickers[i].setValue(value.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            pickers[i].setWrapSelectorWheel(cyclic);
        }
    }
}
