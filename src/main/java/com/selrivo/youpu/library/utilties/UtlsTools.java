/*
 * Static helpers for screen size, density conversion, network state, toasts, text trimming and
 * number formatting. The screen-size and status-bar helpers cast the given Context to Activity, so
 * they need an Activity.
 */
package com.selrivo.youpu.library.utilties;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class UtlsTools {
	private static String TAG = "UtlsTools";

	public static int gethigh(Context mContext) {
		Activity activity = (Activity) mContext;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int high = dm.heightPixels;
		return high;
	}

	public static int getwidth(Context mContext) {
		Activity activity = (Activity) mContext;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wight = dm.widthPixels;
		return wight;
	}	

	public static int getStatusHeight(Context context) {
		int height = 0;
		Rect frame = new Rect();
		Activity activity = (Activity) context;
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Uses the top of the visible window frame as the status bar height.
		height = frame.top;
		// When the frame top is 0, reads the framework's internal status_bar_height dimension
		// through reflection. If that fails, the result stays 0.
		if (0 == height) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimens = dimenClass.newInstance();
				int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimens).toString());
				height = context.getResources().getDimensionPixelSize(resId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return height;
	}

	/**
	 * Returns true when the field is not empty. Otherwise it shows tipString as a long toast and
	 * returns false.
	 */
	public boolean checkEditTextNotNull(Context context, EditText editText, String tipString) {
		if (!TextUtils.isEmpty(editText.getText() + "")) {
			return true;
		} else {
			showLongToast(context, tipString);
			return false;
		}
	}

	public static float getDensity(Activity activity) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	public static float getDensity(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.density;
	}

	public static int dip2px(Activity activity, float f) {
		float density = getDensity(activity);
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives
		// 28.
		return (int) (f * density + 0.5F);
	}

	public static int dip2px(Context context, float f) {
		float density = getDensity(context);
		return (int) (f * density + 0.5F);
	}

	@SuppressLint("MissingPermission")
    public static boolean Allow2G3GLoad(Context context) {
		NetworkInfo.State mobile = null;
		ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null) {
			mobile = cm.getNetworkInfo(0).getState();
		}
		if (NetworkInfo.State.CONNECTED == mobile) {
			return false;
		} else {
			return true;
		}
	}

	@SuppressLint("MissingPermission")
    public static boolean isWifiActive(Context mContext) {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void IntentToActivity(Context mContext, Class<?> mActivity) {
		Intent mIntent = new Intent(mContext, mActivity);
		mContext.startActivity(mIntent);
	}

	public static void showLongToast(Context mContext, CharSequence msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context mContext, CharSequence msg) {
		Log.d(TAG, "the msg is :" + msg);
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

	}

	public static float intToFloat(float molecule, float denominator, int hold) {
		// Divides in float, then rounds half up to hold decimals: 1/3 with hold 2 gives 0.33 and
		// 2/3 gives 0.67. A zero denominator yields infinity or NaN, which the BigDecimal
		// constructor rejects with NumberFormatException.
		BigDecimal big = new BigDecimal(molecule / denominator);
		return big.setScale(hold, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static String editTrim(EditText mEditText) {
		// Returns the text with leading and trailing whitespace removed.
		return ((new StringBuilder()).append(mEditText.getText()).toString()).trim();
	}

	public static String textTrim(TextView mTextView) {
		return ((new StringBuilder()).append(mTextView.getText()).toString()).trim();
	}
	
	public static String getKilometers(Integer meters) {
		// Above 1000 m, the pattern has no forced integer digit: 1500 gives "1.50km". At 1000 m or
		// less, "0.00" keeps the leading zero, so 500 gives "0.50km" where "###.00" would give
		// ".50km".
		if (meters.intValue() > 1000) {
			return new DecimalFormat("###.00").format(meters.intValue() / 1000.0d) + "km";
		} else {
			return new DecimalFormat("0.00").format(meters.intValue() / 1000.0d) + "km";
		}
	}
	
	public static boolean isUrl(String url) {
		// True only for non-empty text that matches WEB_URL as a whole string, not as a substring.
		return (!TextUtils.isEmpty(url)) && (Patterns.WEB_URL.matcher(url).matches());
	}

}
