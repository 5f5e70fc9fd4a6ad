/*
 * Records one audio clip in a dimmed popup and hands it to a caller as a sound annotation. Taps on
 * the sound icon move RECORDSTATIC from 0 (idle) to 1 (recording) to 2 (finished). Starting also
 * starts the chronometer and a poll every 100 ms that feeds the recorder's amplitude into both
 * voice-line views. RecordSound reports back through mHandler, and message 8 in state 2 enables
 * the right-hand save button. Saving builds an Annotation on a worker thread, passes it to
 * OnSaveAnnotListener and then dismisses through the handler. Any dismissal stops a recording
 * still in progress, cancels the poll and sends the annotation-close broadcast.
 */
package com.selrivo.youpu.library.pdf.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetix.iapppdf.company.annotations.RecordSound;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;
import com.selrivo.youpu.library.R;
import com.selrivo.youpu.library.view.VoiceLineView;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.popup.BaseCustomPopup;

public class RecordSoundPopup extends BaseCustomPopup
{
	
	// 0 = not recorded yet, 1 = recording, 2 = finished
	private int RECORDSTATIC = 0;
	/**
	 * Built in initViews around mHandler; handler codes 6 to 10 are never sent by this class, and
	 * this recorder is the only object given the handler.
	 */
	private RecordSound mRecordSound;
	
	//插入音频注释的按钮
	private ImageView mIvSound;
	//插入音频注释的提示文字
	private TextView mTvSoundDesc;
	//插入音频注释计时器
	private Chronometer mCmRecordTime;
	/**
	 * Both voice-line views get the same volume on each poll, so they always move together.
	 */
	private VoiceLineView mVoiceLineView_left;
	private VoiceLineView mVoiceLineView_right;
	
	private TextView mTvLeft;
	private TextView mTvRight;
	/**
	 * Used for resources, toasts and the close broadcast.
	 */
	private Activity mContext;
	
	private String mUserName;
	private String mAuthorId;
	
	/**
	 * Set when recording starts and reused as the annotation's UnType when saving.
	 */
	private String fileName;
	private boolean isOverRecord; //录音是否完毕
	
	/**
	 * The name becomes the saved annotation's author name.
	 */
	public RecordSoundPopup(Activity context,String name,String id)
	{
		super(context);
		mContext=context;
		this.mUserName=name;
		this.mAuthorId=id;
	}


	@Override
	protected void initAttributes()
	{
		setContentView(R.layout.layout_record_annot, -1, -1);
		setFocusAndOutsideEnable(false)
		.setBackgroundDimEnable(true)
		.setDimValue(0.5f);
	}


	@Override
	protected void initViews(View view)
	{
		// Drawable alpha runs from 0 to 255, so 76 leaves the background mostly transparent.
		getContentView().getBackground().setAlpha(76);
		
		mTvLeft = getView(R.id.tv_left);
		mTvRight = getView(R.id.tv_right);
		mCmRecordTime=getView(R.id.cm_record_time);
		mIvSound=getView(R.id.iv_sound);
		mTvSoundDesc=getView(R.id.tv_sound_desc);
		mVoiceLineView_left= getView(R.id.voiceLineView_left);
		mVoiceLineView_right= getView(R.id.voiceLineView_right);
		
		mRecordSound=new RecordSound(mHandler);
		
		// Save stays disabled and grey until the user has stopped recording and the recorder has
		// then sent message 8.
		mTvRight.setEnabled(false);
		mTvRight.setTextColor(mContext.getResources().getColor(R.color.color_ccc));
	}

	/**
	 * Milliseconds, because postDelayed takes ms, so the voice lines refresh about ten times a
	 * second.
	 */
	private static final int POLL_INTERVAL = 100;
	/**
	 * Binds to the looper of the thread that builds the popup, so the worker thread in saveAnnot
	 * posts through it to reach the views and toasts.
	 */
	private Handler mHandler=new Handler(new Handler.Callback()
	{
		
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 4:
					showAlert(false);
					break;
				case 5:
					dismiss();
					break;
				case 6:
					showAlert(true);
					break;
				// msg.obj must be non-null here, or toString throws.
				case 7:
					dismiss();
					ToastUtil.showShortToast(mContext, msg.obj.toString());
					break;
				case 10:
					ToastUtil.showShortToast(mContext, "初始化失败");
					break;
				case 9:
					ToastUtil.showShortToast(mContext, msg.obj.toString());
					break;
				// Ignored unless recording was already stopped, so save can only be enabled in
				// state 2.
				case 8:
					if(RECORDSTATIC == 2)
					{
						isOverRecord=true;
						mTvRight.setEnabled(true);
						mTvRight.setTextColor(mContext.getResources().
								getColor(R.color.color_66));
					}
					break;
			}
			// Returning true marks the message as handled by this callback.
			return true;
		}
	});

	/**
	 * Reschedules itself after every run and stops only when removeCallbacks is called, either on
	 * stop or on dismiss.
	 */
	private Runnable mPollTask=new Runnable()
	{
		
		@Override
		public void run()
		{
			double ratio = mRecordSound.getAmplitudeEMA();
			mVoiceLineView_left.setVolume((float) ratio);
			mVoiceLineView_right.setVolume((float) ratio);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	
	private void showAlert(boolean isRead)
	{
		if (isRead)
		{
			ToastUtil.showShortToast(mContext,  "正在读取，请稍候...");
		}else
		{
			ToastUtil.showShortToast(mContext,  "正在嵌入，请稍候...");
		}
	}


	@Override
	protected void setPopupWindowListener()
	{
		mIvSound.setOnClickListener(new AntiFastClickListener()
		{
			
			@Override
			protected void onValidClick(View view) {
				// Each valid tap moves the state on by one; state 2 has no case, so later taps do
				// nothing and an instance records at most once.
				switch (RECORDSTATIC)
				{
					case 0: //开始录制
						RECORDSTATIC = 1;
						mTvSoundDesc.setText(mContext.getResources().getString(R.string.click_finish_record));
						// For example, userName "u" at 1700000000000 ms gives
						// "u1700000000000.raw".
						fileName =IAppPDFActivity.userName+System.currentTimeMillis()+".raw";
						String handwritePath=AlmetixConstant.FILEDIR_PATH+"/tempsounds/"+fileName;
						// Resetting the base makes the chronometer count from zero.
						mCmRecordTime.setBase(SystemClock.elapsedRealtime());
						mCmRecordTime.start();
						mRecordSound.startRecord(handwritePath);
						mHandler.postDelayed(mPollTask, POLL_INTERVAL);
						break;
					case 1:
						mCmRecordTime.stop();
						RECORDSTATIC= 2;
						mTvSoundDesc.setText(mContext.getResources().getString(R.string.record_finish));
						mIvSound.setImageResource(R.drawable.record_finish_icon);
						// Save stays disabled after this; message 8 from the recorder enables it.
						mRecordSound.stopRecord();
						mHandler.removeCallbacks(mPollTask);
						break;
				}
			}
		});
		
		mTvRight.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Disabled at once so a second tap cannot start another save thread.
				mTvRight.setEnabled(false);
				saveAnnot();
			}
		});
		mTvLeft.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		// Runs on every dismissal: cancel, message 5 after saving, and message 7.
		setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			
			@Override
			public void onDismiss()
			{
				// In state 2 the recorder was already stopped by the icon tap.
				if(RECORDSTATIC== 1)
				{
					if(mRecordSound!=null)
					{
						mRecordSound.stopRecord();
					}
				}
				mHandler.removeCallbacks(mPollTask);
				
				Intent it = new Intent();
				it.setAction("com.almetix.annotation.close");
				mContext.sendBroadcast(it);
			}
		});
	}
	
	/**
	 * Runs on a new thread, so onAnnotSave is called off the main thread and its implementers must
	 * not touch views directly.
	 */
	private void saveAnnot()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				Annotation annotion = new Annotation();
				annotion.setAuthorName(mUserName);
				// Message 4 shows the embedding toast through the handler, since this thread
				// cannot show it itself.
				Message msg=new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);
				String time=DateFormat.format("yyyy-MM-dd kk:mm:ss",System.currentTimeMillis()).toString();
				annotion.setCurDateTime(time);  
				// Audio format fields come from RecordSound's static values, not from this
				// recording.
				annotion.setSoundData(mRecordSound.getRawData());
				annotion.setUnType(fileName);
				annotion.setSoundBitspersample(RecordSound.bitSample);
				annotion.setSoundChannels(RecordSound.channels);
				annotion.setSoundRate(RecordSound.sampleRateInHz);
				
				if(mSaveAnnotListener!=null)
				{
					mSaveAnnotListener.onAnnotSave(annotion);;
				}
				
				// Message 5 dismisses the popup only after the listener has returned.
				Message m=new Message();
				m.what=5;
				mHandler.sendMessage(m);
			}
		}).start();
	}
	
	public interface OnSaveAnnotListener
	{
		void onAnnotSave(Annotation annot);
	}
	
	private OnSaveAnnotListener mSaveAnnotListener;
	
	public void setSaveAnnotListener(OnSaveAnnotListener saveAnnotListener)
	{
		mSaveAnnotListener=saveAnnotListener;
	}
}
