package com.draveto.summer.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the user for the permissions that the caller lacks, and answers PERMISSIONS_GRANTED or
 * PERMISSIONS_DENIED as its result.
 */
public class SummerPermissionsActivity extends Activity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	public static final String EXTRA_PERMISSIONS = "com.draveto.summer.permissions.extra_permission";
	private static final int PERMISSION_REQUEST_CODE = 0;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, SummerPermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (permissions == null || permissions.length == 0) {
			setResult(PERMISSIONS_GRANTED);
			finish();
			return;
		}
		setResult(PERMISSIONS_DENIED);
		ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0;
		for (int r : grantResults) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		setResult(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
		finish();
	}
}
