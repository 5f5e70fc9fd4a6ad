package com.galnovex.uap.um.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galnovex.uap.um.control.DrawLayout;

/**
 * Hosts the drawing board for UMFile.startDraw; the board answers through this activity's result
 * (0x6F with "out", 0xDE with "errMsg"). The "src" extra names the picture to draw on.
 */
public class DrawLayoutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrawLayout drawLayout = new DrawLayout(this);
		drawLayout.setProperty("src", getIntent().getStringExtra("src"));
		setContentView(drawLayout);
	}
}
