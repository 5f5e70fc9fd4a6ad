/*
 * Shows the static charge introduction layout; init only inflates it and keeps no state.
 */
package com.selrivo.youpu.app.bookcar;

import android.os.Bundle;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

public class BookCarChargeIntroActivity extends MFragmentActivity2 {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_bookcar_charge_introduction);
    }
}
