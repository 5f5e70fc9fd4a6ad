/*
 * Turns a button into a phone-number action. A tap opens a two-item dialog, and the chosen item
 * starts either a call or an SMS compose screen for the number held in phoneNum. The number comes
 * from the "content" property and is read at tap time, so a later update applies to the next tap.
 * Only init installs the click handler, and lifecycle calls, events and binder lookup go to
 * mControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTelephoneBinder;
import com.galnovex.uap.um.third.ThirdControl;

public class UMTelephone extends UMButton implements UMControl, IBindingAble {

    private UMAlertDialog umDialog = null;
    private Context mContext = null;
    /**
     * Null until setPhoneNum runs or a "content" property arrives. While it is null or empty, both
     * dialog items do nothing.
     */
    private String phoneNum = null;

    protected ThirdControl mControl = new ThirdControl(this);

    public UMTelephone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public UMTelephone(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public UMTelephone(Context context) {
        super(context);
        // mContext is set in every constructor. The dialog, the toast and both intents use it.
        mContext = context;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    int valign;
    int halign;


    @Override
    public void setEvent(String name, OnEventListener listener) {
        mControl.setEvent(name, listener);
    }

    @Override
    public void init() {
        // Until init runs, this class installs no click listener of its own.
        mControl.init();
        showPhoneDialog();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    @Override
    public void setProperty(String name, String value) {
        // UMButton handles every name first, and the branches below add to that handling.
        super.setProperty(name, value);
        if (name.equals("content")) {
            phoneNum = new String(value);
        } else if (name.equals("disabled")) {
            // Only the exact value "disabled" disables the button; any other value, such as
            // "false", enables it.
            if (value.equals("disabled")) {
                setUMButtonEnable(false);
            } else {
                setUMButtonEnable(true);
            }
        }
    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        super.setProperty(attrs);
    }

    public void showPhoneDialog() {
        // Each tap builds a new UMAlertDialog and stores it in umDialog, replacing the previous
        // one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                umDialog = new UMAlertDialog(mContext);
                String[] str = {"打电话", "发短信"};
                umDialog.addUMAlertDialogItems(str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        // When the SIM is absent, a toast is shown and the handler returns before
                        // either intent is built, whichever item was chosen.
                        if(TelephonyManager.SIM_STATE_ABSENT == tm.getSimState())
                        {
                            Toast.makeText(mContext, "请确认sim卡是否插入或者sim卡暂时不可用！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // which is the item index. 0 dials with ACTION_CALL and a "tel:" URI,
                        // which Android permits only with the CALL_PHONE permission. 1 opens an
                        // SMS composer with ACTION_SENDTO and "smsto:". Example: the number
                        // 5550100 gives "tel:5550100".
                        if (which == 0) {
                            if (phoneNum != null && phoneNum.length() > 0) {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phoneNum));
                                mContext.startActivity(intent);
                            }
                        } else if (which == 1) {
                            if (phoneNum != null && phoneNum.length() > 0) {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("smsto:" + phoneNum));
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
                umDialog.create();
                umDialog.show();
            }
        });
    }
    @Override
    public IBinder getBinder(boolean autoCreate) {
        return mControl.getBinder(this, UMTelephoneBinder.class, autoCreate);
    }
    @Override
    public IBinder getBinder() {
        return mControl.getBinder(this, UMTelephoneBinder.class);
    }
    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }
}
