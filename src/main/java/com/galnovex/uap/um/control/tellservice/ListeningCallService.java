/*
 * Runs as a service that watches phone calls, shows a draggable floating view during incoming and
 * outgoing calls, and may text the other party after the call hangs up. The outgoing-call receiver
 * and the call-state listener share static flags. A new outgoing call sets isOutnumber, ringing
 * sets isComnumber, and going off hook sets isConnect; the idle state reads these flags to choose
 * the number and time window. Settings come from JSON files read through readCinfg. The view must
 * be handed in through setView before a call arrives, and setProperty sizes it for the next
 * opening.
 */
package com.galnovex.uap.um.control.tellservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.FileHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ListeningCallService extends Service {
	private String comNumber;
	private String outNumber;
	private MyCallBroadcastReceiver myCallBroadcastReceiver;
	WindowManager.LayoutParams wmParams;
	public static WindowManager mWindowManager;
	private TelephonyManager tm;
	private MyPhoneStateListener lister;
	/**
	 * Static so the static setView and closeFloatWindow can reach the view without a service
	 * instance.
	 */
	private static View newView;
	private static String content = "110";
	private static boolean isOutnumber = false;
	private static boolean isComnumber = false;
	private static boolean isSendMessage = true;
	private static boolean isConnect = false;
	private static boolean isUnconnectSend = true;
	private static boolean isConnectSend = true;
	private static boolean isOutphone = false;
	/**
	 * Read by openFloatWindow; a change made through setProperty applies at the next opening.
	 */
	private static int height = 320;
	private static int width = 240;
	private static float opacity = 1.0f;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 去电广播接受
		myCallBroadcastReceiver = new MyCallBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");// 识别去电
		// The outgoing-call broadcast is ordered, so the highest priority asks to receive it ahead
		// of lower-priority receivers.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myCallBroadcastReceiver, filter);
		// 监听通话状态，用于显示悬浮窗体和挂断短信
		tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (lister == null) {
			lister = new MyPhoneStateListener();
		}
		// LISTEN_CALL_STATE drives onCallStateChanged for ringing, off hook and idle; onDestroy
		// undoes it with LISTEN_NONE.
		tm.listen(lister, PhoneStateListener.LISTEN_CALL_STATE);
	}
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	// 判断当前时间是不是在start到end的时间内
		private boolean inTime(int starthour, int startminute, int endhour,
				int endminute) {
			boolean isintime = false;
			// Times are minutes after midnight with both ends inclusive: 09:00-23:00 is 540..1380.
			// A window whose end is not after its start, such as 22:00-02:00 (1320..120), wraps
			// past midnight.
			int start = starthour * 60 + startminute;
			int end = endhour * 60 + endminute;
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int now = hour * 60 + minute;
			if (start < end ? (now >= start && now <= end) : (now >= start || now <= end)) {
				isintime = true;
				Log.i("在外围内");
			} else {
				isintime = false;
				Log.i("在外围外");
			}
			return isintime;
		}

		// 发送挂断短信的方法
		@SuppressWarnings("deprecation")
		private void sendMessage(String number, String content) {
			// With no settings object the resend type becomes 0. That matches no case below, so
			// nothing counts as already sent and no period is recorded, which leaves only the
			// monthly cap to limit sending.
			String tempstring="";//判断发送频率
			int tempmaxcount=10000;//判断最多发多少条
			JSONObject setting = readCinfg("sys_settings_path");
			if(setting!=null){
				tempstring = setting.optString("hangupSMSResendType", "1");
				// Both settings are parsed as integers, so a non-numeric value throws
				// NumberFormatException out of this method.
				tempmaxcount = Integer.parseInt(setting.optString("hangupSMSMaxCount", "10000"));
			}else{
				tempstring="0";
			}
			int i = Integer.parseInt(tempstring);//1为重复频率每天 2为重复频率每周 3为重复频率每月
			Calendar c = Calendar.getInstance();
			// 按号码存储发送了多少次短信
			SharedPreferences monthnumbperf = getSharedPreferences("monthnumber", Context.MODE_PRIVATE);// 拿到生成sp文件的对象
			SharedPreferences.Editor materedit = monthnumbperf.edit();// 拿到编辑器
			// The counter defaults to 0, so the first call stores 1. The bare number key holds the
			// last month seen, and a new month restarts the counter. It grows on every call, sent
			// or not, and texts stop once it passes hangupSMSMaxCount.
			int month=monthnumbperf.getInt(number+"month", 0)+1;
			if (monthnumbperf.getInt(number, 0) != c.get(Calendar.MONTH) + 1) {// 新的月份重新计数
				month = 1;
				materedit.putInt(number, c.get(Calendar.MONTH) + 1);
			}
			materedit.putInt(number+"month", month);
			materedit.commit();
			// 新建sp文件
			SharedPreferences sp = getSharedPreferences("sms",
					Context.MODE_PRIVATE);// 拿到生成sp文件的对象
			SharedPreferences.Editor edit = sp.edit();// 拿到编辑器
			// Depending on the resend type, the sms file keeps for each number the day of year,
			// week of year or month (1 to 12) of the last text. For example, type 2 with a stored
			// 14 blocks texts during week 14 until week 15.
			int day = sp.getInt(number, 0);// 上次发送时记录的日/周/月,如果没找到默认为0
			// 判断本周期内是否已经发过短信
			boolean sent;
			switch (i) {
			case 1:// 重复频率按天
				sent = day == c.get(Calendar.DAY_OF_YEAR);
				break;
			case 2:// 重复频率按星期
				sent = day == c.get(Calendar.WEEK_OF_YEAR);
				break;
			case 3:// 重复频率按月
				sent = day == c.get(Calendar.MONTH) + 1;
				break;
			default:
				sent = false;
				break;
			}
			// 本周期内没发过且没超过最多条数时才发送
			if (!sent && month <= tempmaxcount) {
				// An empty number skips both the record and the text but still clears the flags
				// below.
				if (!number.equals("")) {
					// 记录本次发送的日/周/月
					switch (i) {
					case 1:
						edit.putInt(number, c.get(Calendar.DAY_OF_YEAR));
						edit.commit();// 提交同步到文件中
						break;
					case 2:
						edit.putInt(number, c.get(Calendar.WEEK_OF_YEAR));
						edit.commit();// 提交同步到文件中
						break;
					case 3:
						edit.putInt(number, c.get(Calendar.MONTH) + 1);
						edit.commit();// 提交同步到文件中
						break;
					}
					SmsManager smsManager = SmsManager.getDefault();
					// Text longer than 70 characters, the length of one UCS-2 SMS, is split by
					// divideMessage and sent as a multipart message; shorter text goes out as a
					// single message.
					if(content.length()>70){
						SmsManager smsManager1 = SmsManager.getDefault();
						ArrayList<String> divideMessages = smsManager1.divideMessage(content);
						smsManager1.sendMultipartTextMessage(number, null, divideMessages, null, null);
					}else{
						smsManager.sendTextMessage(number, null, content, null, null);
					}
				}
				
				// These are cleared only when the send conditions passed, so a later idle event
				// without a new outgoing call skips the outgoing branch.
				isConnect = false;
				isOutnumber = false;
			}
		}
		
		public static void closeFloatWindow(){
			// Only mWindowManager is cleared, not newView, so openFloatWindow can add the same
			// view again. Callers close first whenever mWindowManager is set, which keeps the view
			// from being added twice.
			if (mWindowManager != null && newView != null) {
				mWindowManager.removeView(newView);
				mWindowManager = null;
			}
		}
		
		//悬浮窗体
		public void openFloatWindow() {
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			// This local wmParams, not the field of the same name, is the one the touch listener
			// moves.
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			wmParams.width = width;
			wmParams.height = height;
			wmParams.alpha = opacity;
			mWindowManager.addView(newView, wmParams);
			newView.setOnTouchListener(new View.OnTouchListener() {
				private float x;
				private float y;
				private float mTouchStartX;
				private float mTouchStartY;
				boolean initViewPlace = false;

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The first press records the finger's raw position as the origin. A later
						// press shifts the origin by the finger's distance from its last tracked
						// position, so the window keeps its place. For example, origin 100 moved
						// to 150 puts the window at x 50; a new press at 300 makes the origin 250,
						// and 300 - 250 is still 50.
						if (initViewPlace == false) {
							initViewPlace = true;
							mTouchStartX = event.getRawX();
							mTouchStartY = event.getRawY();
							x = event.getRawX();
							y = event.getRawY();
						} else {
							mTouchStartX += (event.getRawX() - x);
							mTouchStartY += (event.getRawY() - y);
						}

						break;
					case MotionEvent.ACTION_MOVE:
						x = event.getRawX();
						y = event.getRawY();

						// The window offset is the finger position minus the origin, measured from
						// the top-center gravity.
						wmParams.x = (int) (x - mTouchStartX);
						wmParams.y = (int) (y - mTouchStartY);
						mWindowManager.updateViewLayout(newView, wmParams);

						break;
					}
					// Returning false leaves the touch unconsumed, so the view can still handle it
					// itself.
					return false;
				}
			});

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			closeFloatWindow();
			// Stops call-state callbacks so the listener does not outlive the service.
			if (tm != null && lister != null) {
				tm.listen(lister, PhoneStateListener.LISTEN_NONE);
			}
			if (myCallBroadcastReceiver != null) {
				unregisterReceiver(myCallBroadcastReceiver);
			}
		}
		
	//去电的去话的对方的电话
	public class MyCallBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Read once when onCreate builds the receiver, so later changes to showGoCallScreen apply
		 * only after the service is created again.
		 */
		JSONObject json = readCinfg("sys_settings_screen_path");
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("!!!MyCallBroadcastReceiver: " + intent.getAction().toString());
			if (lister == null) {
				lister = new MyPhoneStateListener();
			}
			// The setting is stored as a string; any text other than a case-insensitive true reads
			// as false.
			boolean ifshow = Boolean.parseBoolean(json.optString("showGoCallScreen","true"));//true选择是显示
			// 监听是否为呼出
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				if(ifshow){
					// A window still showing from an earlier call is removed first, so the same
					// view is not added twice.
					if (mWindowManager != null) {
						closeFloatWindow();
					}
					openFloatWindow();
				}
			}
			// 先监听是否为呼出，然后记录呼出电话号码
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// The dialled number is kept for the idle-state logic, which checks it against the
				// excluded numbers and texts it.
				outNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				isOutnumber = true;
				isComnumber = false;
				isConnect = false;
			}

		}
	}

	// 来电监听
	private class MyPhoneStateListener extends PhoneStateListener {
		private JSONObject json_screen;
		private JSONObject json;
		private boolean isHandsend;
		//获取开始结束小时
		private int starhour,starminute,endhour,endminute;
		// 通话状态监听IDLE状态是挂断状态
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Both settings files are read again on every state change, so edits apply from the
			// next event.
			json_screen = readCinfg("sys_settings_screen_path");
			json = readCinfg("sys_settings_path");
			// An empty number leaves the previous one in place, so the number seen while ringing
			// is still there when the state turns idle.
			if (!TextUtils.isEmpty(incomingNumber)) {// 当前来电号码不为空记录下来
				comNumber = incomingNumber;
			}
			//用于获取是否显示悬浮窗体
			boolean ifshow = Boolean.parseBoolean(json_screen.optString("showComingCallScreen","true"));
			// Ringing marks the call as incoming whether or not the window is shown.
			if(state==TelephonyManager.CALL_STATE_RINGING){
				isComnumber = true;
				isOutnumber = false;
				isConnect = false;
			}
			if(state==TelephonyManager.CALL_STATE_RINGING&&ifshow){//显示悬浮窗体
				if (mWindowManager != null) {
					closeFloatWindow();
				}
				openFloatWindow();
			}else if(state == TelephonyManager.CALL_STATE_OFFHOOK)// 接通状态
			{
				isConnect = true;
			}else if (state == TelephonyManager.CALL_STATE_IDLE){
				// 读取json
				if(json==null){
					return;
				}else{
					isSendMessage = Boolean.parseBoolean(json.optString("nextShowRingOffMessageScreen","true"));
					
					//获取排除的联系人如果不是排除的再继续例如110
					String[] exception = json.optString("hangupSMSExceptionNames",
					"110,120,119,911").split(",");
					// A match with either the last incoming number or the last dialled number
					// stops all sending for this hang-up.
					for(int i=0;i<exception.length;i++){
						if(exception[i].equals(comNumber)||exception[i].equals(outNumber)){
							return;
						}
					}
					if(isSendMessage){
						//去电时发送短信
						isOutphone = Boolean.parseBoolean(json.optString("HangupSMSWhenCallOut","true"));
						// The outgoing branch needs both HangupSMSWhenCallOut and a call marked
						// outgoing by the receiver. It then picks the unanswered or answered time
						// window from isConnect.
						if(isOutphone&&isOutnumber){
							//未接通的情况下能不能发
							isUnconnectSend = Boolean.parseBoolean(json.optString("HangupSMS_Send_WhenNoAnswer","true"));//true为不接通时发短信
							if (!isConnect&&isUnconnectSend) {
								String start = json.optString(
										"hangupSMS_Starttime_WhenNoAnswer", "09:00");
								String[] starttime = start.split(":");// 例如19：00
								// Times must be HH:mm. A value without a colon throws
								// ArrayIndexOutOfBoundsException, and a non-number throws
								// NumberFormatException.
								starhour = Integer.parseInt(starttime[0]);
								starminute = Integer.parseInt(starttime[1]);
								String end = json.optString("hangupSMS_Endtime_WhenNoAnswer",
										"23:00");
								String[] endtime = end.split(":");// 例如19：00
								endhour = Integer.parseInt(endtime[0]);
								endminute = Integer.parseInt(endtime[1]);
								if (inTime(starhour, starminute, endhour, endminute)) {
									// 符合时间
									// 向该号码发送短信
									sendMessage(outNumber, content);
								}
							}
							//接通的情况下能不能发
							isConnectSend = Boolean.parseBoolean(json.optString("hangupSMS_Send_WhenAnswered","true"));//true为接通时发短信
							if (isConnect&&isConnectSend) {
								String start = json.optString(
										"hangupSMS_Starttime_WhenAnswered", "09:00");
								String[] starttime = start.split(":");// 例如19：00
								starhour = Integer.parseInt(starttime[0]);
								starminute = Integer.parseInt(starttime[1]);
								String end = json.optString("hangupSMS_Endtime_WhenAnswered",
										"09:00");
								String[] endtime = end.split(":");// 例如19：00
								endhour = Integer.parseInt(endtime[0]);
								endminute = Integer.parseInt(endtime[1]);
								Log.i("去电接通后挂断");
								if (inTime(starhour, starminute, endhour, endminute)) {
									// 符合时间
									// 向该号码发送短信
									sendMessage(outNumber, content);
								}
							} 
						}

						//来电挂断后发送短信
						if(isComnumber){
							//来电未接通的情况
							if (!isConnect) {
								// Unlike the outgoing branch, incoming hang-ups check neither
								// HangupSMS_Send_WhenNoAnswer nor hangupSMS_Send_WhenAnswered;
								// only the time window decides.
								Log.i("来电未接通挂断");
								String start = json.optString(
										"hangupSMS_Starttime_WhenNoAnswer", "09:00");
								String[] starttime = start.split(":");// 例如19：00
								starhour = Integer.parseInt(starttime[0]);
								starminute = Integer.parseInt(starttime[1]);
								String end = json.optString("hangupSMS_Endtime_WhenNoAnswer",
										"00:00");
								String[] endtime = end.split(":");// 例如19：00
								endhour = Integer.parseInt(endtime[0]);
								endminute = Integer.parseInt(endtime[1]);
								if (inTime(starhour, starminute, endhour, endminute)) {
									// 符合时间
									// 向该号码发送短信
									sendMessage(comNumber, content);
								}
							} else {
								//来电接通的情况 然后挂断
								if (isConnect) {
									Log.i("来电接通后挂断");
									String start = json.optString(
											"hangupSMS_Starttime_WhenAnswered", "09:00");
									String[] starttime = start.split(":");// 例如19：00
									starhour = Integer.parseInt(starttime[0]);
									starminute = Integer.parseInt(starttime[1]);
									String end = json.optString("hangupSMS_Endtime_WhenAnswered",
											"00:00");
									String[] endtime = end.split(":");// 例如19：00
									endhour = Integer.parseInt(endtime[0]);
									endminute = Integer.parseInt(endtime[1]);
									if (inTime(starhour, starminute, endhour, endminute)) {
										// 符合时间
										// 向该号码发送短信
										sendMessage(comNumber, content);
									}
								} 
							}
						}
					}
					isHandsend = Boolean.parseBoolean(json.optString("hangupSMS_Add_WhenAnswered","false"));
				}
			}
			
		}
	}
	
	//获取配置文件的方法
	public JSONObject readCinfg(String filename){
		// The file bytes are decoded as UTF-8. Text that is not valid JSON yields an empty object,
		// so every optString call falls back to its default.
		File file = ThirdControl.getFile(this, filename);
		String json = new String(FileHelper.readFromFile(file.getAbsolutePath()),Charset.forName("UTF-8"));
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
	public static void setView(View view){
		newView = view;
	}
	
	/**
	 * Names match exactly and unknown names are ignored. Height and width go through
	 * UMAttributeHelper.getSize, and opacity must parse as a float.
	 */
	public static void setProperty(String name,String val){
		if(name.equals("height")){
			height = UMAttributeHelper.getSize(val);
		}
		if(name.equals("width")){
			width = UMAttributeHelper.getSize(val);
		}
		if(name.equals("opacity")){
			opacity = Float.parseFloat(val);
		}
	}
	
	
}
