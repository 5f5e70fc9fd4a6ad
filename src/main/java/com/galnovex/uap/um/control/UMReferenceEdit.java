/*
 * An edit-text control for reference fields that handles the disabled and readonly properties
 * itself and passes all other properties to the parent class. A reference lookup's reply arrives
 * as JSON. ReferenceDataParser shows its name as the field text, and the static SetValueToCxt
 * copies mapped result fields into the activity's context. A binder is built lazily from the
 * hosting activity unless one is supplied through setBinder.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.UMReferenceEditBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UMReferenceEdit extends UMEditText implements UMControl {

    @Override
    public void setEvent(String eventCode, OnEventListener handler) {
        mControl.setEvent(eventCode, handler);
    }

    public String getProperty(String property) {
        return mControl.getProperty(property);
    }

    public void init() {
        mControl.init();
    }

    public void setup() {
        mControl.setup();
    }


    /**
     * Any disabled value other than "disabled" enables the field. Readonly acts only on exactly
     * "true" or "false" and leaves the state unchanged for any other value.
     */
    public void setProperty(String key, String value) {
        if (key.equals("disabled")) {
            if (value.equals("disabled"))
                this.setEnabled(false);
            else
                this.setEnabled(true);
        }else if(key.equals("readonly")){
            if (value.equals("true")){
                setEditTextReadOnly(this,true);
            }else if(value.equals("false")){
                setEditTextReadOnly(this,false);
            }
        }else
            super.setProperty(key, value);
    }

    public void setProperty(UMAttributeSet attrs) {
        super.setProperty(attrs);
    }

    private IBinder mBinder = null;

    public UMReferenceEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Top and bottom padding are cleared while the left and right padding from the style are
        // kept, and each constructor repeats this step.
        this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    }

    public UMReferenceEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    }

    public UMReferenceEdit(Context context) {
        super(context);
        this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
    }


    //解析参照返回数据
    public void ReferenceDataParser(String referenceDataString) {
        // Null or empty input is skipped, and malformed JSON or a missing name key is printed and
        // leaves the text unchanged.
        if (referenceDataString != null && referenceDataString.length() > 0) {
            try {
                JSONObject data = new JSONObject(referenceDataString);
                this.setText(data.getString("name"));//根据返回数据解析内容
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //参照解析完成后赋值
    public static void SetValueToCxt(UMEventArgs e){
        UMActivity activity = e.getUMActivity();
        XJSON xJSON = activity.getUMContext();
        String json_result = e.getString("result");
        String json_mapping = e.getString("mapping");
        try {
            JSONObject result = new JSONObject(json_result);
            JSONObject mapping = new JSONObject(json_mapping);

            // Each mapping key names a result field, and its value is the context path to write,
            // so mapping {"code":"orgCode"} with result {"code":"A1"} calls
            // setValue("orgCode","A1"). A key missing from the result throws and stops the loop,
            // leaving earlier writes in place.
            Iterator it = mapping.keys();
            while (it.hasNext()) {
                String key = (String)it.next();
                xJSON.setValue(mapping.getString(key),result.getString(key));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public IBinder getBinder() {
        if (mBinder == null) {
            // The binder is created on first request, and the view's context must be a UMActivity
            // or the cast fails.
            mBinder = new UMReferenceEditBinder((UMActivity) getContext());
        }
        return mBinder;
    }

    @Override
    public void setBinder(IBinder b) {
        mBinder = b;
    }
}
