/*
 * Hosts the talk recharge flow in one container, starting with the recharge fragment; showFragment
 * can later swap in the success fragment.
 */
package com.selrivo.youpu.app.talk;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

public class TalkRechargeActivity extends MFragmentActivity2 {

    @Override protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_talk_recharge);
        showFragment(0);
    }

    /**
     * Type 0 shows TalkRechargeFragment and any other value shows TalkRechargeSuccessFragment;
     * replace removes whatever fragment was in the container, so only one is shown.
     */
    public void showFragment(int type) {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                .beginTransaction();
        if (type == 0) {
            fragmentTransaction.replace(R.id.talk_recharge_container,
                    new TalkRechargeFragment());
        } else {
            fragmentTransaction.replace(R.id.talk_recharge_container,
                    new TalkRechargeSuccessFragment());
        }
        fragmentTransaction.commit();
    }
}
