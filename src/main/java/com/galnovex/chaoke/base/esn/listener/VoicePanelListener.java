/*
 * Links a voice panel's record and play controls to a caller-supplied Handler. Most callbacks only
 * set state and send message codes to that handler, which performs the recording and sending.
 * startTimer polls on the handler every 100 ms to track recorded length and stops recording at 60
 * s. onPlayVoice drives a Timer that reports playback progress back to the handler. isPause and
 * startTime are shared between the record callbacks and the polling runnable.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.VoicePanelView;
import com.galnovex.chaoke.base.esn.view.VoicePlayView;

import java.util.Timer;
import java.util.TimerTask;

public class VoicePanelListener implements VoicePanelView.VoiceClickListener{
	
	public static final int MSG_START_RECORD = 16;
	public static final int MSG_STOP_RECORD = 17;
	public static final int MSG_INDICTOR = 18;
	public static final int MSG_RECORD_PAUSE = 20;
	public static final int MSG_RECORD_UP = 21;
	public static final int MSG_CANCEL = 23;
	public static final int UPDATE_PROGRESS = 24;
	public static final int UPDATE_PROGRESS_FINISH = 25;

    public static final int MSG_SEND_VOICE = 32;
    public static final int MSG_FINISH_RECORD_TO_LISTEN = 33;
	
	/**
	 * Longest recording in milliseconds; when the polling runnable reaches it, it sends
	 * MSG_STOP_RECORD.
	 */
	public static final int MAX_LENGTH = 60000;
	
	private VoicePanelView voicePanleView;
	
	public Runnable runnable;
	
	private boolean showTime = true;
	private boolean isPause = false;
	private Activity activity;
	private long startTime;
	private int voiceLength;
	private Handler handler;
	private Timer timer;
	private int eachLength;
	private int playLength;
	private int playProgress;
	private int totalTime;
	
	public VoicePanelListener(VoicePanelView voicePanleView, Activity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
		this.voicePanleView = voicePanleView;
	}

	/**
	 * 启动连续录音回调
	 */
	@Override
	public void onRecord() {
		isPause = false;
		handler.sendEmptyMessage(MSG_START_RECORD);
		voicePanleView.setState(VoicePanelView.STATE.RECORD);
	}

    /**
     * 语音录制pause结束时的回调
     */
	@Override
	public void onRecordPause() {
		isPause = true;
		handler.sendEmptyMessage(MSG_RECORD_PAUSE);
	}

    /**
     * 语音录制UP结束时的回调
     */
	@Override
	public void onRecordUp() {
		isPause = false;
		// Moves startTime back by the length already recorded so the elapsed time resumes from the
		// pause point. For example, 4000 ms recorded and resumed at time T gives startTime = T -
		// 4000.
		startTime = System.currentTimeMillis() - voiceLength;
		handler.sendEmptyMessage(MSG_RECORD_UP);
	}

	@Override
	public void onRecordPermissionCheck() {
		((MFragmentActivity)activity).requestPermission(2, Manifest.permission.RECORD_AUDIO, new PermissionCallBack() {
			
			@Override
			public void permissionResult(String[] permissionName, String[] grantResults) {
				// Recording starts only when the first returned permission name is RECORD_AUDIO.
				if (permissionName != null && permissionName.length > 0 && Manifest.permission.RECORD_AUDIO.equals(permissionName[0])) {
					onRecord();
				}
			}
		});
	}

	/**
	 * 播放语音
	 * @param v
	 */
	@Override
	public void onPlayVoice(View v) {
		try {
			String voicePath = (String) v.getTag(R.id.voice_path);
			// Both tags must be set on the view. A missing or wrong-type tag throws, and the catch
			// below turns that into a toast.
			int voiceSecond = (Integer) v.getTag(R.id.voice_time);
			if(voiceSecond < 1){
                ToastUtil.showToast(activity, R.string.record_short_tip);
			}else {
				VoicePlayView.VoiceControl.getInstance().startVoice(null, voicePath, R.drawable.chat_play_voice_left);
				//倒计时动画
				updateProgress(voiceSecond);
			}
		} catch (Exception e) {
			ToastUtil.showToast(activity, R.string.touch_too_much);
		}
	}

    /**
     * 暂停播放语音
     * @param v
     */
	@Override
	public void onPauseVoice(View v) {
		// Resets the display to the recorded length and an empty progress bar before stopping
		// playback.
		voicePanleView.setTime(Util.convertMilliSecondToMinute2(voiceLength));
        voicePanleView.updateProgress(0);
        VoicePlayView.VoiceControl.getInstance().stopVoice();
		Timer t = timer;
		if(t != null){
			t.cancel();
		}
	}

    /**
     * 发送语音
     * @param v
     */
	@Override
	public void onSendVoice(View v) {
		Timer t = timer;
		if(t != null){
			t.cancel();
		}
		VoicePlayView.VoiceControl.getInstance().stopVoice();
		String voicePath = (String) v.getTag(R.id.voice_path);
		// The path travels as the message's obj for the handler to send.
		Message msg = handler.obtainMessage(MSG_SEND_VOICE, voicePath);
        handler.sendMessage(msg);
	}

    /**
     * 取消播放语音
     */
	@Override
	public void onCancleSend() {
		Timer t = timer;
		if(t != null){
			// Playback is stopped here only when a progress timer exists. MSG_CANCEL is sent in
			// every case.
			t.cancel();
            VoicePlayView.VoiceControl.getInstance().stopVoice();
		}
		handler.sendEmptyMessage(MSG_CANCEL);
	}

    /**
     * 停止录音
     */
    @Override
    public void onStopRecord() {
        handler.sendEmptyMessage(MSG_FINISH_RECORD_TO_LISTEN);
    }

    /**
     * 录音结束并发送
     */
	@Override
	public void onNoListenSendVoice() {
        handler.sendEmptyMessage(MSG_STOP_RECORD);
	}

	@Override
	public void onShowTime(boolean show) {
		showTime = show;
	}
	
	/**
	 * 更新进度条
	 * @param totalTime
	 */
	private void updateProgress(int totalTime){
		// Seconds become milliseconds. voiceSecond is at least 1 here, so totalTime is at least
		// 1000.
		this.totalTime = totalTime*1000;
		
		int updateTimes = 100;
        eachLength = this.totalTime/ updateTimes;
		voicePanleView.getProgressBar().setMax(this.totalTime);
		// For 3 s: 3000/100 = 30, then 3000/30 = 100, so progress advances by 100 per tick, in
		// step with playLength.
		eachLength = this.totalTime/eachLength;
		timer = new Timer();
		playLength = 0;
		playProgress = 0;
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				playProgress += eachLength;
				playLength += 100;
				
				// For 3000 ms, ticks 1 to 30 report 100 through 3000, and tick 31 sends FINISH
				// with arg1 set to 3000 and stops the timer.
				if(playLength > VoicePanelListener.this.totalTime){
					Message msg = new Message();
					msg.what = UPDATE_PROGRESS_FINISH;
					msg.arg1=VoicePanelListener.this.totalTime;
					handler.sendMessage(msg);
					timer.cancel();
					timer = null;
				}else {
					Message msg = new Message();
					msg.what = UPDATE_PROGRESS;
					msg.arg1 = playLength;
					msg.arg2 = playProgress;
					handler.sendMessage(msg);
				}
			}
		}, 0, 100);
		
	}
	
	/**
	 * 控制计时器
	 */
	public void startTimer(final Context context,final String person){
		voiceLength=0;
		startTime=System.currentTimeMillis();
		// Removes any earlier poller so two runnables never update voiceLength at once.
		if(runnable!=null){
			handler.removeCallbacks(runnable);
			runnable=null;
		}
		runnable=new Runnable() {
			@Override
			public void run() {
				if(isPause==false){
					// While paused, voiceLength stays frozen; onRecordUp later moves startTime
					// back so the count continues.
					voiceLength=(int)(System.currentTimeMillis()-startTime);
				}
				if(showTime && voiceLength < 100){
					voicePanleView.setTime("请稍候");
				}
				// From 50 s on, the timer text switches colors as a warning that the 60 s cap is
				// near.
				if(showTime && voiceLength >= 50000){
					voicePanleView.setTextColor(activity.getResources().getColor(R.color.redpacket_bg));
				}else {
					voicePanleView.setTextColor(activity.getResources().getColor(R.color.tools_pager_voice_record_timer));
				}
				if(voiceLength>=MAX_LENGTH){
					voicePanleView.setTextColor(activity.getResources().getColor(R.color.tools_pager_voice_record_timer));
					handler.sendEmptyMessage(MSG_STOP_RECORD);
					// Once the cap is hit, the runnable is not reposted, which ends the polling.
					voicePanleView.setState(VoicePanelView.STATE.IDLE);
				}else{
					if(showTime){
						voicePanleView.setTime(Util.convertMilliSecondToMinute2(voiceLength));
					}
					handler.postDelayed(this, 100);
				}
			}
		};
		handler.postDelayed(runnable, 100);
	}
	
	public int getTime(){
		// Rounds milliseconds to whole seconds with half-to-even rounding: 1500 gives 2, 2500
		// gives 2, and 2600 gives 3.
		return (int)Math.rint(voiceLength*1.0/1000);
	}

}
