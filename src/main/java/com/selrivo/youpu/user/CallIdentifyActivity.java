/*
 * Shows the call-identify settings screen and binds its set button to an OverlayPermissionButton
 * helper, which is kept in a field for the life of the activity.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.widget.Button;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.permission.OverlayPermissionButton;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

public class CallIdentifyActivity extends MFragmentActivity2 {
    private OverlayPermissionButton callIdentifyHelper;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.setting_act_call_identify);
        callIdentifyHelper = new OverlayPermissionButton();
        callIdentifyHelper.bindButton(this, (Button) findViewById(R.id.btn_set));

    }

}
