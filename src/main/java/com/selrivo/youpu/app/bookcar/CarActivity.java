/*
 * Entry screen for car services that routes button clicks through one anti-fast-click listener;
 * tapping use_car starts BookCarActivity, and the nav bar's left button or text goes back.
 */
package com.selrivo.youpu.app.bookcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

public class CarActivity extends MFragmentActivity2 {

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car);
		
		findViewById(R.id.use_car).setOnClickListener(listener);
		findViewById(R.id.pool_car).setOnClickListener(listener);
	}
	
	/**
	 * AntiFastClickListener passes accepted clicks to onValidClick, which picks the action by the
	 * clicked view's id.
	 */
	private AntiFastClickListener listener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.use_car:
				Intent intent = new Intent(CarActivity.this, BookCarActivity.class);
				startActivity(intent);
				break;

			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
				
			default:
				break;
			}
		}
	};

}
