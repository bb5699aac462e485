/* Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry serves here:
   the callback the time picker's confirm button calls. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
