// Stand-in for Umeng social SDK (obfuscated name): the activity WeChat returns to; WeChat never calls back on this host, so it closes.
package com.umeng.socialize.a.d;

import android.app.Activity;
import android.os.Bundle;

public class a_2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
