package com.galnovex.sns.im.base.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks the user for permissions the caller lacks, and answers with RESULT_GRANTED when all are
 * granted, else RESULT_DENIED.
 */
public class PermissionsActivity extends Activity {

    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "com.galnovex.sns.im.permission.extra_permission";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private boolean requested;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new IllegalStateException("PermissionsActivity needs the permissions to ask for");
        }
        setResult(RESULT_DENIED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (!new PermissionsChecker(this).lacksPermissions(permissions)) {
            finishWith(RESULT_GRANTED);
        } else if (!requested && Build.VERSION.SDK_INT >= 23) {
            requested = true;
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (grantResults.length == 0) {
            finishWith(RESULT_DENIED);
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                finishWith(RESULT_DENIED);
                return;
            }
        }
        finishWith(RESULT_GRANTED);
    }

    private void finishWith(int result) {
        setResult(result);
        finish();
    }
}
