package com.galnovex.chaoke.base.esn.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog of the app; the last argument is the dialog theme (0 for the default).
 */
public class EsnDatePickerDialog extends DatePickerDialog {

    public EsnDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear,
                               int dayOfMonth, int theme) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }
}
