/*
 * Press-and-hold voice recorder. On touch-down it starts a LameEncoder that writes to a new .mp3
 * path, plus a worker thread that every 200 ms adds to the elapsed time, samples the encoder
 * amplitude and posts to recordHandler. recordHandler then updates the progress bar, seconds label
 * and volume bar on the UI thread. On touch-up the encoder is stopped and the take is either
 * rejected with a toast (finger slid up, or 2 s or less) or returned to the caller as path and
 * whole seconds through setResult; reaching 60 s returns it the same way. recordState (0 idle, 1
 * recording, 2 stopped) and recordSession are shared between the UI thread and the worker, and
 * lightHandler staggers three pulsing lights while recording.
 */
package com.selrivo.youpu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uraroji.garage.android.lame.LameEncoder;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;

import java.io.File;

public class VoiceActivity extends MFragmentActivity2 {

	/**
	 * One encoder per press: replaced on each touch-down, stopped on release or destroy, and read
	 * by the worker thread for amplitude samples.
	 */
	LameEncoder encoder;
	private Button recordButton;
	private RelativeLayout recordLayout;
	private ImageView volumeView;
	private ImageView recordingLight1;
	private ImageView recordingLight2;
	private ImageView recordingLight3;
	private TextView timeView;
	private ProgressBar progressBar;
	private Animation light1Animation;
	private Animation light2Animation;
	private Animation light3Animation;
	/**
	 * Y positions in the button's coordinates; a negative end-minus-start means the finger moved
	 * upward before release.
	 */
	private float touchStartY;
	private float touchEndY;
	/**
	 * Elapsed time in 0.2 s steps, written by the worker thread and read on the UI thread for the
	 * progress bar, label and result extra.
	 */
	private float recordSeconds;
	private double soundAmplitude;
	/**
	 * Pixel height of one volume step, set once in loadDimensions.
	 */
	private int barUnitHeight;
	private int maxBarHeight;
	private int recordState = 0;
	/**
	 * Bumped on every new press; each worker thread captures its own value and exits once it
	 * differs, so a thread left from an earlier press cannot keep running against the new
	 * recording. volatile so the worker sees the bump.
	 */
	private volatile int recordSession = 0;
	private String recordFilePath = null;

	private AntiFastClickListener navClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_voice);
		bindViews();
		setupTouchListener();
		loadDimensions();
	}

	private void bindViews() {
		((NavBar) findViewById(R.id.nav_bar)).setOnClickListener(navClickListener);
		recordButton = (Button) findViewById(R.id.voice_record_btn);
		recordLayout = (RelativeLayout) findViewById(R.id.voice_record_layout);
		volumeView = (ImageView) findViewById(R.id.voice_recording_volume);
		recordingLight1 = (ImageView) findViewById(R.id.voice_recordinglight_1);
		recordingLight2 = (ImageView) findViewById(R.id.voice_recordinglight_2);
		recordingLight3 = (ImageView) findViewById(R.id.voice_recordinglight_3);
		timeView = (TextView) findViewById(R.id.voice_record_time);
		progressBar = (ProgressBar) findViewById(R.id.voice_record_progressbar);
	}

	private void setupTouchListener() {
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getY();
					// A repeated down while already recording is ignored, so only one encoder and
					// one worker loop run per press.
					if (recordState != 1) {
						startLightAnimations();
						recordState = 1;  //正在录制
						// The worker compares against this captured value, not the live field, to
						// tell whether it still owns the current recording.
						final int session = ++recordSession;
						// A leftover encoder from an earlier press is stopped before a new one
						// takes the field.
						if (encoder != null) {
							encoder.stopRecording();
							encoder = null;
						}
						// New file name of 16 generated characters plus .mp3 in the reserved
						// storage folder for DIRECTORY_ALARMS.
						recordFilePath = StorageUtil
								.getReservedStoragePath(Environment.DIRECTORY_ALARMS)
								+ File.separator
								+ Util.createFileName(16) + ".mp3";
						encoder = new LameEncoder(recordFilePath,8000);
						encoder.start();

						new Thread(new Runnable() {
							@Override
							public void run() {
								recordSeconds = 0;
								// Runs until release, the 60 s limit or destroy moves recordState
								// off 1, or a newer press changes recordSession.
								while (recordState == 1 && session == recordSession) { // 录音中
									// At the limit, message 0 asks the UI thread to stop and
									// return the take; that handler sets recordState to 2, which
									// ends this loop.
									if (recordSeconds >= 60) {// 最多录制60s
                                        recordHandler.sendEmptyMessage(0);
									} else {
										try {
                                            Thread.sleep(200);
                                            // Rechecked after sleeping because a new press may
                                            // have started meanwhile; without it this thread would
                                            // also add to the shared recordSeconds that the new
                                            // thread just reset.
                                            if (session != recordSession) {
                                                break;
                                            }
                                            // Five passes make about 1.0 s; float sums are
                                            // approximate, so the count is only close to whole
                                            // seconds.
                                            recordSeconds += 0.2;
                                            // Amplitude is only sampled while still recording, so
                                            // no sample is taken after release has stopped the
                                            // encoder.
                                            if (recordState == 1) {
                                                soundAmplitude = encoder.getAmplitude();
                                                recordHandler.sendEmptyMessage(1);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
									}
								}
							}
						}).start();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (recordState == 1) {
						stopLightAnimations();
						recordState = 2;
						try {
							if (encoder != null) {
								encoder.stopRecording();
							}
							soundAmplitude = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
						touchEndY = event.getY();
						// Example: start 300, end 280 gives -20, below -10, so the take is
						// cancelled; an end of 295 gives -5 and falls through to the length check.
						if (touchEndY - touchStartY < -10) {
							Toast.makeText(VoiceActivity.this, "取消录音", Toast.LENGTH_SHORT)
									.show();
							// TODO 需要删除刚录制的语音文件
							recordState = 0;
							recordSeconds = 0;
							timeView.setText(0 + "″");
							progressBar.setProgress(0);
                            ViewGroup.LayoutParams params = volumeView.getLayoutParams();
                            params.height = 0;
                            volumeView.setLayoutParams(params);
						} else if (recordSeconds <= 2) {
							Toast.makeText(VoiceActivity.this, "录音时间过短", Toast.LENGTH_SHORT)
									.show();
							// TODO 需要删除刚录制的语音文件
							recordState = 0;
							recordSeconds = 0;
							timeView.setText(0 + "″");
							progressBar.setProgress(0);
                            ViewGroup.LayoutParams params = volumeView.getLayoutParams();
                            params.height = 0;
                            volumeView.setLayoutParams(params);
						} else {
							// Accepted take: the duration is truncated, so 7.8 s becomes the
							// string "7" in the voicetime extra.
							recordLayout.setVisibility(View.GONE);
							recordButton.setVisibility(View.GONE);
							Intent intent = new Intent(VoiceActivity.this,AddMemailActivity.class);
							intent.putExtra("voicePath", recordFilePath);
							intent.putExtra("voicetime", ""+ (int) recordSeconds);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 4.5 dp becomes 9 px and 65 dp
	 * becomes 130 px.
	 */
	private int dpToPix(float dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onDestroy() {
		// Setting state 2 also ends the worker loop, so neither it nor the encoder keeps running
		// after the screen is gone.
		if (recordState == 1) {
			recordState = 2;
			if (encoder != null) {
				encoder.stopRecording();
			}
		}
		super.onDestroy();
	}

	private void loadDimensions() {
		// Thirteen steps of 4.5 dp reach 58.5 dp; the loudest band jumps to the 65 dp maximum
		// instead.
		barUnitHeight = dpToPix(4.5f);
		maxBarHeight = dpToPix(65f);
	}

	private void startLightAnimations() {
        // Lights appear at 0, 1 and 2 s; each delayed message rechecks recordState, so a light is
        // not started if the press ended before its delay ran out.
        lightHandler.sendEmptyMessageDelayed(0,0);
        lightHandler.sendEmptyMessageDelayed(1,1000);
        lightHandler.sendEmptyMessageDelayed(2,2000);
	}

	private void stopLightAnimations() {
        lightHandler.sendEmptyMessage(3);
	}

    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread where views may be touched.
     */
    Handler lightHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (recordState == 1) {
                        recordingLight1.setVisibility(View.VISIBLE);
                        light1Animation = AnimationUtils.loadAnimation(VoiceActivity.this, R.anim.voice_anim);
                        recordingLight1.setAnimation(light1Animation);
                        light1Animation.startNow();
                    }
                    break;
                case 1:
                    if (recordState == 1) {
                        recordingLight2.setVisibility(View.VISIBLE);
                        light2Animation = AnimationUtils.loadAnimation(VoiceActivity.this, R.anim.voice_anim);
                        recordingLight2.setAnimation(light2Animation);
                        light2Animation.startNow();
                    }
                    break;
                case 2:
                    if (recordState == 1) {
                        recordingLight3.setVisibility(View.VISIBLE);
                        light3Animation = AnimationUtils.loadAnimation(VoiceActivity.this, R.anim.voice_anim);
                        recordingLight3.setAnimation(light3Animation);
                        light3Animation.startNow();
                    }
                    break;
                case 3:
                    // A light's animation field stays null until that light has been started once,
                    // so only lights actually shown are cleared and hidden.
                    if (light1Animation != null) {
                        recordingLight1.clearAnimation();
                        light1Animation.cancel();
                        recordingLight1.setVisibility(View.GONE);
                    }
                    if (light2Animation != null) {
                        recordingLight2.clearAnimation();
                        light2Animation.cancel();
                        recordingLight2.setVisibility(View.GONE);
                    }
                    if (light3Animation != null) {
                        recordingLight3.clearAnimation();
                        light3Animation.cancel();
                        recordingLight3.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

	/**
	 * Receives the worker thread's messages on the main thread: 0 for the 60 s limit, 1 for a 200
	 * ms tick.
	 */
	Handler recordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only the first limit message while recording acts, because it sets state 2 and
				// later ones fail this check.
				if (recordState == 1) {
					stopLightAnimations();
					recordState = 2;
					try {
						encoder.stop();
						soundAmplitude = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					recordLayout.setVisibility(View.GONE);
					recordButton.setVisibility(View.GONE);
					Intent intent = new Intent(VoiceActivity.this,AddMemailActivity.class);
					intent.putExtra("voicePath", recordFilePath);
					intent.putExtra("voicetime", ""+ (int) recordSeconds);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 1:
				// Progress and label use whole seconds, so they change every fifth tick.
				progressBar.setProgress((int) recordSeconds);
				timeView.setText((int) recordSeconds + "″");
				// 根据音量振幅调整音量条高度
                ViewGroup.LayoutParams params = volumeView.getLayoutParams();
                // Louder samples give taller bars: an amplitude of 1000 lies between 800 and 1600,
                // so the bar is 4 units, or 18 dp.
                if (soundAmplitude < 200) {
                    params.height = barUnitHeight;
                } else if (soundAmplitude > 200 && soundAmplitude < 400) {
                    params.height = barUnitHeight * 2;
                } else if (soundAmplitude > 400 && soundAmplitude < 800) {
                    params.height = barUnitHeight * 3;
                } else if (soundAmplitude > 800 && soundAmplitude < 1600) {
                    params.height = barUnitHeight * 4;
                } else if (soundAmplitude > 1600 && soundAmplitude < 3200) {
                    params.height = barUnitHeight * 5;
                } else if (soundAmplitude > 3200 && soundAmplitude < 5000) {
                    params.height = barUnitHeight * 6;
                } else if (soundAmplitude > 5000 && soundAmplitude < 7000) {
                    params.height = barUnitHeight * 7;
                } else if (soundAmplitude > 7000 && soundAmplitude < 10000) {
                    params.height = barUnitHeight * 8;
                } else if (soundAmplitude > 10000 && soundAmplitude < 14000) {
                    params.height = barUnitHeight * 9;
                } else if (soundAmplitude > 14000 && soundAmplitude < 17000) {
                    params.height = barUnitHeight * 10;
                } else if (soundAmplitude > 17000 && soundAmplitude < 20000) {
                    params.height = barUnitHeight * 11;
                } else if (soundAmplitude > 20000 && soundAmplitude < 24000) {
                    params.height = barUnitHeight * 12;
                } else if (soundAmplitude > 24000 && soundAmplitude < 28000) {
                    params.height = barUnitHeight * 13;
                } else if (soundAmplitude > 28000) {
                    // Anything above 28000 uses the fixed maximum height.
                    params.height = maxBarHeight;
                }
                volumeView.setLayoutParams(params);
				break;
			}
		}
	};
	
	
	
	
}
