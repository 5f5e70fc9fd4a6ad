/*
 * Keeps a text control and one data-source field in step in both directions. dataBinding pushes
 * the bound value into the control and chooses how by control type: date, date-time and time
 * editors get a trimmed string through setProperty("value"), a UMEditText gets setText with its
 * watch off, and any other TextView gets setText with auto-collect off. dataCollect() reads the
 * control's current text and passes it to dataCollect(String), which stores it under the bound
 * field and then calls onDataChanged.
 */
package com.galnovex.uap.um.binder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.control.UMDateEdit;
import com.galnovex.uap.um.control.UMDateTimeEdit;
import com.galnovex.uap.um.control.UMTimeEdit;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.log.Log;

public class UMTextBinder extends UMBinder {

    public UMTextBinder(IUMContextAccessor ctxAccessor) {
        super(ctxAccessor);
    }

    @Override
    public void dataBinding() {
        View control = getControl();
        Object object = getValue();
        String text = object.toString();
        if (control instanceof TextView) {
            TextView textView = (TextView) control;
            // When the control already shows exactly this text, every branch below is skipped and
            // the control is left untouched.
            if (!textView.getText().toString().equals(text)) {
                if (control instanceof UMDateEdit) {
                    // Keeps only the part before the first space: "d t" gives "d", and a value
                    // with no space is kept whole.
                    text =text.split(" ")[0].toString();
                    ((UMDateEdit) control).setProperty("value",text);
                } else if (control instanceof UMDateTimeEdit) {
                    // An empty value is skipped, so the date-time editor keeps whatever it already
                    // showed.
                    if (! TextUtils.isEmpty(text)) {
                        ((UMDateTimeEdit) control).setProperty("value",text);
                    }
                } else if (control instanceof UMTimeEdit) {
                    if (! TextUtils.isEmpty(text)) {
                        // Uses the part after the first space if there is one, otherwise the whole
                        // value: "d t" gives "t", and "t" alone also gives "t".
                        String[] values = text.split(" ");
                        if (values.length > 1) {
                            text = values[1].toString();
                        } else {
                            text = values[0].toString();
                        }
                        ((UMTimeEdit) control).setProperty("value",text);
                    }
                } else if (control instanceof UMEditText) {
                    UMEditText editText = (UMEditText) control;
                    // The watch is switched off around setText and then set back to true, whatever
                    // its state was before this call.
                    editText.setOpenWatch(false);
                    editText.setText(text);
                    editText.setOpenWatch(true);
                } else {
                    // The text is set while auto-collect is off, and the earlier setting, on or
                    // off, is restored afterwards.
                    boolean auto = isAutoCollect();
                    setAutoCollect(false);
                    textView.setText(text);
                    setAutoCollect(auto);
                }
            }
        }
    }

    @Override
    public void dataCollect() {
        View control = getControl();
        if (control instanceof TextView) {
            dataCollect(((TextView) control).getText().toString());
        }
    }

    @Override
    public void dataCollect(String sender) {
        try {
            // Any exception here, such as missing bind info or a data-source error, is caught and
            // logged as a warning, so this method does not throw to its caller and onDataChanged
            // is skipped.
            String field = getBindInfo().getBindField().toString();
            Log.d("UMTextBinder", sender + " --> " + field);
            getDataSource().setValue(field, sender);
            onDataChanged(sender);
        } catch (Exception e) {
            Log.w("UMTextBinder", e);
        }
    }

}
