/*
 * Installs MultiDex on a background thread when the device is below KitKat and MultiDex is not yet
 * installed, showing a waiting layout meanwhile, then starts WelcomeActivity with the
 * "INIT_MULTI_DEX" action and this process id. Otherwise it starts WelcomeActivity at once and
 * finishes. On the install path it stays open until the "INIT_MULTI_DEX_END" broadcast arrives.
 */
package com.selrivo.youpu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.selrivo.youpu.cache2.MultiDexUtil;

public class InitActivity extends Activity {
	private final String tag = InitActivity.class.getSimpleName();

	private InitReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!MultiDexUtil.isAboveKitKat() && !MultiDexUtil.isMultiDexInstalled()) {
			setContentView(R.layout.activity_init);
			receiver = new InitReceiver();
			this.registerReceiver(receiver, new IntentFilter("galnovex.intent.action.INIT_MULTI_DEX_END"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					MultiDex.install(InitActivity.this);
					// Runs on the worker thread only after install returns. This activity is not
					// finished here but by InitReceiver when the end broadcast comes in.
					startWelcome();
				}
			}).start();
		} else {
			startWelcome();
			finish();
		}
	}
	private void startWelcome() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.setAction("galnovex.intent.action.INIT_MULTI_DEX");
		intent.putExtra("pid", Process.myPid());
		startActivity(intent);
	}

    @Override
    protected void onDestroy() {
		// receiver is only created on the install path, so this check avoids unregistering a
		// receiver that was never registered.
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
        super.onDestroy();
    }

    private class InitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

}
