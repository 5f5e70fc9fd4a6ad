/*
 * Holds one shared instance that wraps the ZhuMu meeting SDK and the user account it starts
 * meetings with. initSdk asks the SDK to initialize, and onZhuMuSDKInitializeResult either
 * registers the meeting listener or retries after a 3-second delay while the static retry budget
 * lasts. fetchMeetingUser posts the account to the server over xUtils and stores the parsed
 * Meeting, which getMeetingInfo and doStartMeeting read. joinMeeting and startMeeting check the
 * static sdkInitialized flag first; when it is false they reinitialize and drop the request.
 */
package com.selrivo.youpu.zhumu;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.zhumu.JoinMeetOptions;
import com.android.zhumu.MeetServiceListener;
import com.android.zhumu.StartMeetOptions;
import com.android.zhumu.ZhuMuSDK;
import com.android.zhumu.ZhuMuSDKInitializeListener;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.log.YYIMLogger;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @filename: MeetingUtils.java
 * @description: 单例会议类
 */

public class MeetingUtils implements MeetServiceListener,
		ZhuMuSDKInitializeListener {

	/**
	 * Level 1 passes TagLogger's level <= 1 check, so the debug calls in this class are written.
	 */
	static TagLogger logger = new TagLogger("MettingUtils", 1);

	/**
	 * Starts true, so join and start try the SDK before any result arrives; only a failed
	 * initialize result sets it false.
	 */
	private  static boolean sdkInitialized = true;
	/**
	 * Stays null until a fetch succeeds. startMeeting uses null to decide whether to fetch first,
	 * and getMeetingInfo then returns an empty map.
	 */
	private Meeting meeting;
	private Context context;
	private static MeetingUtils instance;
	/**
	 * Fallback account name for fetchMeetingUser when the caller passes an empty one; only
	 * setLoginAndFetch sets it.
	 */
	private String loginName;
	/**
	 * A static budget shared by every retry chain; resetAndInit, joinMeeting and startMeeting set
	 * it back to 3.
	 */
	private static int initRetries = 3;
	// 获取用户数据的回调
	public interface MeetingAction {
		void onUserReady();
	}

	private MeetingUtils() {
		context = YouPuApplication.getContext();
	}

	/**
	 * 重置重试次数并初始化 SDK
	 */
	public void resetAndInit() {
		initRetries = 3;
		initSdk();
	}

	public void initSdk() {
		try {
			ZhuMuSDK sdk = ZhuMuSDK.getInstance();
			try {
				// Initialize errors are logged and swallowed so the xUtils setup below still runs;
				// the real outcome arrives later through onZhuMuSDKInitializeResult.
				sdk.initialize(YouPuApplication.getContext(), "ZHUMU_APP_KEY_PLACEHOLDER", "ZHUMU_APP_SECRET_PLACEHOLDER", this);
			} catch (Throwable e) {
				YYIMLogger.e("MettingUtils", e.getMessage(), e);
			}
			// 初始化 xUtils
			x.Ext.init(YouPuApplication.getInstance());

			// Registers at once if the SDK already reports that it is ready; otherwise
			// registration waits for a successful initialize callback.
			if (sdk.isInitialized()) {
				registerListener();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * SDK 已初始化时注册会议监听
	 */
	private void registerListener() {
		ZhuMuSDK sdk = ZhuMuSDK.getInstance();
		// Checked again here because onZhuMuSDKInitializeResult calls this directly.
		if (sdk.isInitialized()) {
			sdk.addListener(this);
		}
	}

	private void fetchMeetingUser(final MeetingAction callback, String accountName, String accountType) {
		// Empty arguments fall back to defaults. For example, startMeeting's call with "" and ""
		// sends loginname=loginName and logintype=3.
		if (StringUtil.isEmptyOrNull(accountName)) {
			accountName = loginName;
		}
		if (StringUtil.isEmptyOrNull(accountType)) {
			accountType = "3" ;
		}
    	// The base URL can be overridden through the zhumu.server.url system property; otherwise
    	// the built-in default host is used.
    	RequestParams params = new RequestParams(System.getProperty("zhumu.server.url", "https://api.zhumu.me") + "/v1/user/get");
    	params.addBodyParameter("api_key", "ZHUMU_API_KEY_PLACEHOLDER");
    	params.addBodyParameter("api_secret", "ZHUMU_API_SECRET_PLACEHOLDER");
    	params.addBodyParameter("logintype", accountType);
    	params.addBodyParameter("loginname", accountName);
    	
    	Log.e("MainActivity", "accountType :"+accountType+"    loginAccount :"+accountName);
    	
        // Asynchronous: the method returns before the server answers, and the callback gets
        // control later.
        x.http().post(params, new Callback.CommonCallback<String>() {  
            @Override  
            public void onSuccess(String result) {  
                MLog.e("MettingUtils", "瞩目服务器返回结果："+result);
                // Each response replaces meeting. The error callback only reports the failure and
                // the cancel callback does nothing, so callback runs only on a successful, non-null parse.
                meeting = GsonUtils.toObject(result, Meeting.class);
                // 打印结果
                MLog.e("33333",String.valueOf(meeting));
                
                if(null!=meeting && null!=callback){
					callback.onUserReady();
				}
            }  
    
            @Override  
            public void onError(Throwable ex, boolean isOnCallback) {  
                MLog.e("MettingUtils", "获取用户数据失败：" + String.valueOf(ex));
                Toast.makeText(context, "获取用户数据失败", Toast.LENGTH_LONG).show();
            }  
    
            @Override  
            public void onCancelled(CancelledException cex) {  
                  
            }  
    
            @Override  
            public void onFinished() {  
                   
            }  
        });  
    
    }

	public void setLoginAndFetch(String name, String accountType ,final MeetingAction callback) {
		this.loginName = name;
		fetchMeetingUser(callback, name, accountType);
	}

	/**
	 * The first check skips the lock once an instance exists; the second check, inside the lock,
	 * ensures only one instance is created.
	 */
	public static MeetingUtils getInstance() {
		if (null == instance) {
			synchronized (MeetingUtils.class) {
				if (null == instance)
					instance = new MeetingUtils();
				return instance;
			}
		}
		return instance;
	}

	@Override
    public void onZhuMuSDKInitializeResult(int errorCode, int internalErrorCode) {
    	MLog.e("MettingUtils", "onZHUMUSdkInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
        // Retry trace after a failure with a budget of 3: the delayed runs take it to 2, then 1,
        // then 0, and the next failure stops. That gives three retries, or four attempts in all.
        if (errorCode != 0) {
        	sdkInitialized = false;
        	if(initRetries > 0) {
        		// A Handler with no arguments binds to the calling thread's Looper, so this
        		// callback must arrive on a thread that has one.
        		new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initRetries--;
						initSdk();
					}
				}, 3000);
        	}
        } else { 
        	sdkInitialized = true;
        	registerListener();
        }
    }
	
	/**
	 * Returns an empty map until a user has been fetched; afterwards it always holds meetingId,
	 * joinMeetingURL and bHost.
	 */
	public Map<String, String> getMeetingInfo() {
		Map<String, String> param = new HashMap<String, String>();
		if (null != meeting) {
			param.put("meetingId", meeting.getId());
	        param.put("joinMeetingURL", ZhuMuSDK.getInstance().getCurrentMeetingUrl());
			// bHost 传空字符串，不能是 null
			param.put("bHost", "");
		}
		return param;
	}

	@Override
	public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
		// Only the pair event 3 with error 4 is handled, and it is only logged as the SDK being
		// too old; every other event is ignored.
		if (meetingEvent == 3 && errorCode == 4) {
			MLog.e("MettingUtils", "Version of SDK is too low!");
		}
		
	}

	
	public void joinMeeting(String meetingNumber,String passWord) {
		MLog.e("MettingUtils", ">> joninMetting:  " + sdkInitialized);
		// The join request is not queued. The caller has to join again once initialization
		// succeeds.
		if(!sdkInitialized) {
			Toast toast = Toast.makeText(context, "" + YouPuApplication.getContext().getString(R.string.zm_sdk_no_initialized), Toast.LENGTH_LONG);
			toast.show();
			initRetries = 3;
			initSdk();
		} else {
			doJoinMeeting(meetingNumber, passWord);
		}
	}
	
	private void doJoinMeeting(String meetingNumber,String passWord) {
		if (meetingNumber.length() == 0) {
			MLog.e("MettingUtils", "You need to enter a meeting number which you want to join.");
			return;
		}
		
		ZhuMuSDK sdk = ZhuMuSDK.getInstance();
		try {
			// If this check throws, the exception is printed and the join still goes ahead.
			if (!sdk.isInitialized())
			{
				MLog.e("MettingUtils", "SDK has not been initialized successfully.");
				return;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		JoinMeetOptions joinOptions = new JoinMeetOptions();
		
		// 以当前用户名作为会中显示名
		String customMeetingName = UserInfoManager.getInstance().getUserName();
		
		// The return code is only logged and never checked, so the collection events below fire
		// even if the join fails.
		int ret = sdk.joinMeeting(context, meetingNumber, customMeetingName, passWord, joinOptions);
		logger.debug("onClickBtnJoinMeeting, ret=" + ret + " meet_num=="+meetingNumber);
		// 数据收集：查看
		DataCollectionManager.getInstance().collectionData("+135", "view", meetingNumber) ;
		// 数据收集：加入
		DataCollectionManager.getInstance().collectionData("+135", "click", meetingNumber) ;
	}
	
	public void startMeeting(final String pmi) {
		MLog.e("MettingUtils", ">> startMeeting:  " + sdkInitialized);
		if(!sdkInitialized) {
			Toast toast = Toast.makeText(context, "" + YouPuApplication.getContext().getString(R.string.zm_sdk_no_initialized), Toast.LENGTH_LONG);
			toast.show();
			initRetries = 3;
			initSdk();
		} else {
			// With no user loaded, the fetch uses loginName and type "3", and the start runs only
			// in onUserReady. A failed fetch only shows a toast, so the meeting is never started.
			if(meeting == null) {
				MeetingAction action = new MeetingAction() {
					@Override
					public void onUserReady() {
						doStartMeeting(pmi) ;
					}
				} ;
				fetchMeetingUser(action, "", "") ;
			} else {
					doStartMeeting(pmi) ;
			}
		}
	}
	
	private void doStartMeeting(String pmi) {
		ZhuMuSDK sdk = ZhuMuSDK.getInstance();
		if (!sdk.isInitialized())
		{
			Toast toast = Toast.makeText(context, "SDK has not been initialized successfully", Toast.LENGTH_LONG);
			toast.show();
			return;
		} 

		StartMeetOptions opt = new StartMeetOptions();
		opt.invite_options = 255;
		
		// 未指定会议号时使用个人会议号
        String meet_num = pmi;
		if(StringUtil.isEmptyOrNull(meet_num)){
			meet_num = meeting.getPmi();
		}
		// This relies on meeting being non-null, which startMeeting ensures on both of its paths.
		int ret = sdk.startMeeting(context, meeting.getId(), meeting.getToken(),
										100, meet_num,
									meeting.getUsername(),
									opt);
        logger.debug("onClickBtnStartMeeting, ret=" + ret + " meet_num=="+meet_num);
        // 数据收集：发起
        DataCollectionManager.getInstance().collectionData("+135", "add", meeting.getId()) ;
	}
	
	public static void destroy() {
		ZhuMuSDK sdk = ZhuMuSDK.getInstance();
		if (sdk.isInitialized()) {
			// Removes the listener before instance is cleared. The next getInstance then builds a
			// new object with empty meeting and loginName, while the static flag and retry count
			// keep their values.
			sdk.removeListener(instance);
		}
		instance = null;
	}

	
}
