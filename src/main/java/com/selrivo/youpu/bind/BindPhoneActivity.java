/*
 * Drives the phone-binding flow by swapping fragments into content_frame and by posting
 * verification and profile requests, whose replies are handled in taskListener. Fragments call the
 * BindPhoneViewListener methods. A successful code request moves to fragment index 2, and a
 * successful code check moves to fragment index 3. A 60-second resend window is kept in the
 * bind_config preferences. startCountdown runs a Timer whose ticks reach the current
 * VerifyCodeFragment through BindPhoneHandler on the main thread. The action extra decides both
 * where the flow starts and where it ends.
 */
package com.selrivo.youpu.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.talk.TalkActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindPhoneActivity extends BindBaseActivity implements BaseBindPhoneFragment.BindPhoneViewListener{
	
	/**
	 * Created together with the activity, so it uses the main looper; the timer thread posts its
	 * ticks here so that views are only touched on the UI thread.
	 */
	private Handler handler = new BindPhoneHandler(this);
	
	private Timer timer;
	
	/**
	 * Seconds left in the resend window. The timer thread decrements it, and each value reaches
	 * the handler in message arg1.
	 */
	private int countdown;
	
	/**
	 * The number the last code was requested for. startCountdown stores it, and the request
	 * replies pass it on to the next fragment.
	 */
	private String phoneNumber;
	
	/**
	 * The field is static, so the value last written by any start method or by onCreate is shared
	 * by all instances; fragments receive it through their bundles.
	 */
	private static String action;
	
	private SharedPreferences prefs;
	
	private Bundle args;
	
	/**
	 * True only when the activity was launched through a startForResult variant with forResult
	 * set. In that case finishBind reports RESULT_OK instead of opening TalkActivity.
	 */
	private boolean forResult = false;

    /**
     * Launches without expecting a result. is_phone_bind and phone_number feed the initial
     * fragment, and action selects the entry screen.
     */
    public static void start(Context context, boolean isBind, String phoneNumber, String action) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_phone_bind", isBind);
        bundle.putString("phone_number", phoneNumber);
        bundle.putString("action", action);
        intent.putExtras(bundle);
        BindPhoneActivity.action = action;
        context.startActivity(intent);
    }
    
    /**
     * context must be an Activity, because it is cast in order to call startActivityForResult.
     */
    public static void startForResult(Context context, boolean isBind, String phoneNumber, String action, boolean forResult, int requestCode) {
    	Intent intent = new Intent(context, BindPhoneActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("is_phone_bind", isBind);
    	bundle.putString("phone_number", phoneNumber);
    	bundle.putString("action", action);
    	bundle.putBoolean("isForResult", forResult);
    	intent.putExtras(bundle);
    	BindPhoneActivity.action = action;
    	((Activity)context).startActivityForResult(intent, requestCode);
    }
    
    /**
     * Starting through the fragment routes the result to that fragment's onActivityResult.
     */
    public static void startForResultFromFragment(WebBrowserFragment fragment, boolean isBind, String phoneNumber, String action, boolean forResult, int requestCode) {
    	Intent intent = new Intent(fragment.getActivity(), BindPhoneActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("is_phone_bind", isBind);
    	bundle.putString("phone_number", phoneNumber);
    	bundle.putString("action", action);
    	bundle.putBoolean("isForResult", forResult);
    	intent.putExtras(bundle);
    	BindPhoneActivity.action = action;
    	fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        args = getIntent().getExtras();
        // Re-read here so the static field matches this activity's own extras.
        action = args.getString("action");
        forResult = args.getBoolean("isForResult");
        // pay_bind skips the status screen and opens phone entry directly with edit type 1. Any
        // other action starts at fragment index 0 with the launch extras.
        if ("pay_bind".equals(action)) {
        	showEditPhone();
        } else {
        	showInitialFragment();
        }
    }
    
    private void showInitialFragment() {
        // Passes the launch extras unchanged, so is_phone_bind, phone_number and action all reach
        // fragment index 0.
        replaceFragment(BindBaseFragment.createFragment(0, args));
    }
    
    @Override
    public void showEditPhone() {
    	Bundle bundle = new Bundle();
    	// edit_phone_type selects the variant of fragment index 1: this method uses 1,
    	// showEditPhoneBound uses 2, and showModifyPhone uses 3.
    	bundle.putInt("edit_phone_type", 1);
    	bundle.putString("action", action);
		replaceFragment(BindBaseFragment.createFragment(1, bundle));
    }
    
    @Override
    public void showEditPhoneBound(String phone) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("edit_phone_type", 2);
    	bundle.putString("edit_phone_bound", phone);
		replaceFragment(BindBaseFragment.createFragment(1, bundle));
    }
    
    @Override
    public void verifyCode(String phone, String verifyCode) {
    	// Posts the phone, type 2 and the entered code. The reply is handled in taskListener under
    	// VERIFY_CODE, which on success marks the phone as bound and shows fragment index 3.
    	String verify_url = ESNConstants.URL_INVOKE + ESNConstants.InvokeRequestCategory.USER.getValue() + "/" +
        ESNConstants.RequestInterface.VERIFY_CODE.getValue();
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("type", "2"));
		params.add(new BasicNameValuePair("code", verifyCode));
		MAsyncTask.doPost(ESNConstants.RequestInterface.VERIFY_CODE, verify_url, taskListener, params);
    }
    
    @Override
    public void finishBind() {
    	// Only a dudu launch that did not ask for a result goes on to TalkActivity. Every other
    	// case sets RESULT_OK for the caller; both paths then finish.
    	if ("dudu".equals(action) && !forResult) {
    		Intent intent = new Intent(this, TalkActivity.class);
    		startActivity(intent);
    	} else {
    		setResult(RESULT_OK);
    	}
    	finish();
    }
    
    @Override
    public void sendPhoneVerify(int type, String phone) {
    	// validatePhone has already shown a toast for invalid input, so nothing else happens on
    	// failure.
    	if (validatePhone(type, phone)) {
    		this.phoneNumber = phone;
    		prefs = getSharedPreferences("bind_config", MODE_PRIVATE);
    		String lastPhone = prefs.getString("last_bind_phone", "");
    		// A missing timestamp reads as 0, which makes t very large, so the first request goes
    		// straight to the server.
    		Long lastPhoneTime = prefs.getLong("last_bind_phone_time", 0);
    		// Whole seconds since the last send. For example, a send 42.7 s ago gives t = 42, so
    		// restTime = 18.
    		long t = (System.currentTimeMillis() - lastPhoneTime) / 1000;
    		// a code was sent less than 60 seconds ago
    		if (t < 60) {
    			long restTime = 60 - t;
    			// For the same phone, the code page reopens and the countdown
    			// resumes at the remaining seconds. Otherwise the user only sees the wait time.
    			if(TextUtils.equals(phone, lastPhone)) {
    				ToastUtil.showToast(this, String.format(getString(R.string.resend_msg_tip), restTime));
    				Bundle bundle = new Bundle();
    				bundle.putString("phone_number", phone);
    				bundle.putString("action", action);
    				replaceFragment(BindBaseFragment.createFragment(2, bundle));
    				// With the same phone, and the same stored member id, startCountdown resumes
    				// at 60 - t instead of restarting from 60.
    				startCountdown();
    			} else {
    				// A different phone is refused until the window ends, and no request is sent.
    				ToastUtil.showToast(this, String.format(getString(R.string.update_phone_tip), restTime));
    			}
    		} else {
		    	// The window has expired, so a fresh code is requested. The countdown starts only
		    	// after the server confirms, in onPostExecute.
		    	String verify_url = ESNConstants.URL_INVOKE + ESNConstants.InvokeRequestCategory.USER.getValue() + "/" +
		        ESNConstants.RequestInterface.REQUEST_VERIFY_CODE.getValue();
			    List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("phone", phone));
		    	params.add(new BasicNameValuePair("type", "2"));
		    	params.add(new BasicNameValuePair("codeNum", "4"));
		    	MAsyncTask.doPost(ESNConstants.RequestInterface.REQUEST_VERIFY_CODE, verify_url, taskListener, params);
    		}
    	}
    }
    
    @Override
    public void showNewPhoneBind() {
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("is_phone_bind", false);
    	bundle.putString("phone_number", null);
    	// Sets is_phone_bind to false and clears phone_number, so fragment index 0 starts from an
    	// unbound phone.
    	replaceFragment(BindBaseFragment.createFragment(0, bundle));
    }
    
    @Override
    public void close() {
    	finish();
    }
    
    @Override
    protected void onDestroy() {
    	// Without this, the Timer thread would keep ticking after the activity is destroyed.
    	if (timer != null) {
    		timer.cancel();
    	}
    	super.onDestroy();
    }
    
    @Override
    public void showModifyPhone() {
    	Bundle bundle = new Bundle();
    	bundle.putInt("edit_phone_type", 3);
    	replaceFragment(BindBaseFragment.createFragment(1, bundle));
    }

    @Override
    public void updatePhone(String phone) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // Validates with type 2, so the user's current phone is rejected. The new number travels
        // in TaskMessage.obj and is written to the user info only after the server accepts it.
        if (validatePhone(2, phone)) {
        	paramMap.put("mobile", phone);
        	MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(0, phone), ESNConstants.InvokeRequestCategory.USER,
               ESNConstants.RequestInterface.INVOKE_USER_SELF_INFO, paramMap, taskListener);
        }
    }
    
    /**
     * Shared by all three requests. Both callbacks switch on the request interface, one to pick
     * the progress text and the other to pick the follow-up step.
     */
    MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {
        @Override
        public void onPreExecute(MAsyncTask.TaskMessage tm, ESNConstants.RequestInterface inter) {
        	switch (inter) {
        	case REQUEST_VERIFY_CODE:
        		showProgressDialog(R.string.verify_code_sending);
        		break;
        	case VERIFY_CODE:
        		showProgressDialog(R.string.code_verifying);
        		break;
        	default:
        		 showProgressDialog(R.string.processing);
        	}
        }
        
        @Override
        public void onPostExecute(MAsyncTask.TaskMessage tm, ESNConstants.RequestInterface inter, String result) {
            // The dialog is dismissed first, so every outcome, errors included, clears it.
            dismissProgressDialog();
            // The payload is parsed as a plain Object because only error_code is inspected; "0"
            // means success.
            Jmodel<Object> jmodel = GsonUtils.getJmodel(result, new TypeToken<Object>() {
            }.getType());
            switch (inter) {
            	case VERIFY_CODE:
            		if (jmodel.getError_code().equals("0")) {
                        ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.modify_success));
                        // Updates the cached profile so that other screens see the phone as bound.
                        UserInfoManager.getInstance().getUserInfo().setPhoneBind(true);
                        UserInfoManager.getInstance().updateUserInfo();
                        Bundle bundle = new Bundle();
                        bundle.putString("phone_number", phoneNumber);
                        bundle.putString("action", action);
                        replaceFragment(BindBaseFragment.createFragment(3, bundle));
                    } else {
                        HttpResultUtil.showErrorByTipLevel(BindPhoneActivity.this, jmodel);
                    }
            		break;
                    
                case REQUEST_VERIFY_CODE:
                	if (jmodel.getError_code().equals("0")) {
                        ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.send_success));
                        Bundle bundle = new Bundle();
                        bundle.putString("phone_number", phoneNumber);
                        // A code is only requested once t >= 60, so the startCountdown call below
                        // restarts at 60 and records this phone and the send time.
                        replaceFragment(BindBaseFragment.createFragment(2, bundle));
                        startCountdown();
                    } else {
                        HttpResultUtil.showErrorByTipLevel(BindPhoneActivity.this, jmodel);
                    }
            		break;
            		
                case INVOKE_USER_SELF_INFO:
            	    if (jmodel.getError_code().equals("0")) {
                        ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.modify_success));
                        // tm.obj carries the phone that updatePhone passed in.
                        UserInfoManager.getInstance().getUserInfo().setMobilePhone((String) tm.obj);
                        UserInfoManager.getInstance().updateUserInfo();
                        // A successful profile change always ends the activity with RESULT_OK,
                        // however it was launched.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        HttpResultUtil.showErrorByTipLevel(BindPhoneActivity.this, jmodel);
                    }
                    break;
                default:
                	break;
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A canceled child result that carries data reopens fragment index 1 with the bundle the
    	// child returned under "bundle".
    	if (resultCode == RESULT_CANCELED && data != null) {
    		Bundle bundle = data.getBundleExtra("bundle");
    		replaceFragment(BindBaseFragment.createFragment(1, bundle));
    	}
    }
    
    private void replaceFragment(Fragment fragment) {
	    // Hides the soft keyboard before the swap so it does not stay open over the next screen.
	    if (getCurrentFocus() != null) {
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	    FragmentTransaction t = fragmentManager.beginTransaction();
	    t.replace(R.id.content_frame, fragment);
	    // Fragments are replaced without addToBackStack, so back presses do not step back through
	    // earlier screens via the fragment stack.
	    t.commit();
	}
		
	/**
	 * Returns false after a toast for the first check that fails: the number is empty,
	 * Util.isMobileNum rejects it, or, for types 2 and 3, it equals the user's current phone. Type
	 * -1, sent by the status fragment, skips that last check.
	 */
	private boolean validatePhone(int type, String phone) {
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, getString(R.string.mobile_not_null));
			return false;
		} else if (!Util.isMobileNum(phone)) {
			ToastUtil.showToast(this, getString(R.string.mobile_error));
			return false;
		} else if ((type == 2 || type == 3) && TextUtils.equals(phone, UserInfoManager.getInstance().getUserInfo().getMobilePhone())) {
			ToastUtil.showToast(this, getString(R.string.mobile_not_different));
			return false;
		}
		return true;
	}
	
	private void startCountdown() {
		prefs = getSharedPreferences("bind_config", MODE_PRIVATE);
		Long lastPhoneTime = prefs.getLong("last_bind_phone_time", 0);
		String lastPhone = prefs.getString("last_bind_phone", "");
		long t = (System.currentTimeMillis() - lastPhoneTime) / 1000;
		// restart the countdown unless the same user resends to the same phone within 60 seconds
		if (prefs.getInt("memberid", -1) != UserInfoManager.getInstance().getMuserId() || !TextUtils.equals(lastPhone, phoneNumber) || t >= 60) {
			countdown = 60;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("memberid", UserInfoManager.getInstance().getMuserId());
			editor.putString("last_bind_phone", phoneNumber);
			editor.putLong("last_bind_phone_time", System.currentTimeMillis());
			// The send time is written only on a restart, so a resumed countdown keeps measuring
			// from the original send.
			editor.apply();
		} else {
			countdown = (int) (60 - t);
		}
		// Cancels any earlier timer so that only one timer decrements countdown.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
	    TimerTask timerTask = new TimerTask() {
   		 @Override
   		 public void run() {
   			 // Runs on the Timer thread once per second, starting immediately, so after a restart
   			 // the first tick sends 59.
   			 countdown--;
   			 // Starting from 60, ticks send what 1 with 59 down to 0 in arg1. The next tick takes
   			 // countdown to -1, sends what 0, and the timer stops itself.
   			 if(countdown < 0) {
   				 Message message = new Message();
   				 message.what = 0;
   				 handler.sendMessage(message);
   				 timer.cancel();
   				 timer = null;
   			 } else {
   				 Message message = new Message();
   				 message.what = 1;
   				 message.arg1 = countdown;
   				 handler.sendMessage(message);
   			 }
   		 }
	    };
		timer.schedule(timerTask, 0, 1000);
	}
	
	/**
	 * The handler is static and holds a WeakReference, so queued messages do not keep a finished
	 * activity alive.
	 */
	private static class BindPhoneHandler extends Handler {

		WeakReference<BindPhoneActivity> activityRef;
		
		public BindPhoneHandler(BindPhoneActivity activity) {
			activityRef = new WeakReference<BindPhoneActivity>(activity);
		}
		
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        BindPhoneActivity activity = activityRef.get();
	        // A tick is dropped when the activity has been collected, or when the current fragment
	        // is not an added VerifyCodeFragment.
	        if (activity != null) {
        		BindBaseFragment fragmnet = activity.getCurrentFragment();
        		if (fragmnet instanceof VerifyCodeFragment) {
        			VerifyCodeFragment verifyFragment = (VerifyCodeFragment) activity.getCurrentFragment();
            		if (verifyFragment.isAdded()) {
            			verifyFragment.updateCountdown(msg);
            		}
        		}
        	}
	    }
	}
}
