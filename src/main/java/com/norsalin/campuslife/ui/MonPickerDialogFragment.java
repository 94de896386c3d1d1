/*
 * Lets the user pick a year and a month with two number pickers and hands the choice to a listener
 * as text. setDate and the listener are set before showing. The pickers are filled from year and
 * month when the view is built, and confirm formats the pickers' current values, not the fields.
 */
package com.norsalin.campuslife.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.norsalin.campuslife.R;
import com.renvivex.application.activity.CBSDialogFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年月选择对话框: 点"确定"把所选年月以 "yyyy-MM" 交给 OnConfirmListener, 由它关闭对话框.
 */
public class MonPickerDialogFragment extends CBSDialogFragment {
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialogFragment, String date);
    }

    private int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Defaults to the current year and month at the time the fragment is created. Calendar.MONTH
     * counts from 0, so the plus one gives 1 for January and 12 for December.
     */
    private int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private OnConfirmListener onConfirmListener;

    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("选择月份");
        View view = inflater.inflate(R.layout.dialog_month, container, false);
        final NumberPicker yearView = (NumberPicker) view.findViewById(R.id.dialog_year);
        final NumberPicker monthView = (NumberPicker) view.findViewById(R.id.dialog_month);
        // Years are limited to 2000 through 2099, and months to 1 through 12 below.
        yearView.setMinValue(2000);
        yearView.setMaxValue(2099);
        yearView.setValue(year);
        monthView.setMinValue(1);
        monthView.setMaxValue(12);
        monthView.setValue(month);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps the digits ASCII, and %02d pads the month, so month 3 is written
                // as 03 and month 11 as 11. The listener must dismiss the dialog itself.
                if (onConfirmListener != null)
                    onConfirmListener.onConfirm(MonPickerDialogFragment.this,
                            String.format(Locale.US, "%d-%02d", yearView.getValue(), monthView.getValue()));
            }
        });
        return view;
    }
}
