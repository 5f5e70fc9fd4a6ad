package com.selrivo.youpu.app.talk;

import android.os.Bundle;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

/**
 * Terms of use page opened from the nav bar's right button.
 */
public class TalkRestTermActivity extends MFragmentActivity2 {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_talk_rest_term);
    }
}
