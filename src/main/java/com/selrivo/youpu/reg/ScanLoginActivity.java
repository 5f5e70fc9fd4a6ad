/*
 * Confirms a login by QR code. It reads the code type and secret from the launch extras and labels
 * the screen for web or desktop. When the user confirms, it posts both to the QR-login endpoint.
 * Success shows a toast and returns to the main screen, while cancel returns there at once.
 */
package com.selrivo.youpu.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;

public class ScanLoginActivity extends MFragmentActivity2 implements View.OnClickListener, MAsyncTask.OnTaskListener {

    private String qrType;
    private String secret;


    /**
     * The extras must hold "qt" and "secret"; a missing extras bundle would fail here before any
     * view is bound.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_login);
        Bundle bundle = getIntent().getExtras();
        qrType = bundle.getString("qt");
        secret = bundle.getString("secret");
        TextView scanLoginText = (TextView) findViewById(R.id.scan_login_text);
        findViewById(R.id.scan_login_cancel).setOnClickListener(this);
        Button loginButton = (Button) findViewById(R.id.scan_login_btn);
        loginButton.setOnClickListener(this);
        // Only the exact type "web" selects the web labels; any other value, including null, gets
        // the desktop labels.
        if ("web".equals(qrType)) {
            scanLoginText.setText(getString(R.string.web_login));
            loginButton.setText(getString(R.string.web_login_btn));
        } else {
            scanLoginText.setText(getString(R.string.desk_login));
            loginButton.setText(getString(R.string.desk_login_btn));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_login_btn:
                HashMap<String, String> hv = new HashMap<>();
                hv.put("QRType", qrType);
                hv.put("secret", secret);
                // The scanned type and secret are sent unchanged as "QRType" and "secret"; the
                // reply arrives in onPostExecute.
                MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QRCODE, ESNConstants.RequestInterface.ACTION_QRCODE_LOGIN, hv, this);
                break;
            case R.id.scan_login_cancel:
                returnToMain();
                break;
        }
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String str) {
        switch (requestInterface) {
            case ACTION_QRCODE_LOGIN:
                // The raw reply string is parsed into a Jmodel; error code "0" means the login was
                // accepted.
                Jmodel jmodel = GsonUtils.getJmodel(str, Object.class);
                if ("0".equals(jmodel.getError_code())) {
                    ToastUtil.showToast(this, getString(R.string.login_success));
                    returnToMain();
                } else {
                    HttpResultUtil.showErrorByTipLevel(this, jmodel);
                }
                break;
        }
    }

    /**
     * Starts a fresh MainActivity and finishes this screen, so back does not return to the
     * confirmation.
     */
    private void returnToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
