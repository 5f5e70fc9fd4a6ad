package com.ralnebex.redpacketui.alipay;

import android.content.Context;
import android.widget.Toast;

import com.ralnebex.redpacketui.R;

/**
 * Stand-in for the Alipay client: no payment can be made here, so every order ends unpaid.
 * A paid order would be checked with the server through AliPayCallback.checkPayOrder.
 */
public class AliPayExecutor {
    public interface AliPayCallback {
        void checkPayOrder();
    }

    private final Context context;
    private final AliPayCallback callback;

    public AliPayExecutor(Context context, AliPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void pay(String orderInfo) {
        Toast.makeText(context, context.getString(R.string.rp_str_pay_failure), Toast.LENGTH_SHORT).show();
    }
}
