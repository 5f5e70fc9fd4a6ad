/*
 * Runs the sign-in screen. A tap on the sign button or a phone shake starts one sign-in: it asks
 * for location permission, takes a single location fix from the AMap helper and sends that fix
 * with device details to the sign-in API. The reply arrives in onPostExecute, which plays the
 * success animation or shows the error. The flags signing, locating and soundPlaying are shared by
 * these callbacks and gate them: signing blocks a new attempt, locating lets only the first fix
 * after a request be sent, and soundPlaying blocks shakes while the sound plays. onResume and
 * onPause register and release the shake detector and location updates around the visible period.
 */
package com.selrivo.youpu.app.sign;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.app.location.helper.AmapLocationHelper;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：签到首页，支持摇一摇签到
 *
 */
public class SignActivity extends MFragmentActivity2 {

    private ImageView signButton;
    private ImageView leftFoot;
    private ImageView rightFoot;
    private NavBar navBar;
    /**
     * Set when a sign-in starts and cleared when the attempt ends: at once on a denied permission,
     * an unreadable reply or an error code, or 3 seconds after success. While it is true, taps and
     * shakes start nothing new.
     */
    private boolean signing;
    private PopupWindow menuPopup;
    private TextView signSuccessText;
    /**
     * Reports shakes while registered; onResume registers it and onPause unregisters it.
     */
    private ShakeDetector shakeDetector;
    /**
     * True from a shake until the sign sound ends or fails to open; a shake that finds it true is
     * ignored.
     */
    private boolean soundPlaying;
    /**
     * Set with signing when an attempt starts and cleared by the first non-null location fix, so
     * the repeated updates that follow send no further requests.
     */
    private boolean locating;
    /**
     * Created on the first location permission callback and reused by later sign-ins, keeping the
     * listener it was first given.
     */
    private AmapLocationHelper locationHelper;
    /**
     * Replaces contentView when the location callback delivers a null fix.
     */
    private EmptyView emptyView;
    private View contentView;

    /**
     * Names toasted by putLocation, indexed by mockIndex in step with mockLatitudes and
     * mockLongitudes; entry 0 goes with the real position.
     */
    private String[] cityNames = {"北京", "山东,济南", "山东,聊城", "湖北", "贵州"};

    /**
     * When true, coordinates go through putLocation, which cycles through the mock positions; when
     * false the real fix is sent.
     */
    private boolean mockEnabled = false;

    /**
     * Index 0 holds zeros and is never read, because putLocation overrides the real position only
     * for indexes 1 to 4.
     */
    private double[] mockLongitudes = {0, 117.126575, 116.126575, 110.605162, 106.605162,};
    private double[] mockLatitudes = {0, 36.670220, 36.670220, 30.602696, 26.602696};

    /**
     * Next mock entry to use, from 0 to 4.
     */
    private int mockIndex = 0;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void init(Bundle savedInstanceState) {

        setContentView(R.layout.app_sign);
        leftFoot = findViewById(R.id.iv_left_foot);
        rightFoot = findViewById(R.id.iv_right_foot);
        // Both footprints start fully transparent; the success animation fades them in and the
        // later reset hides them again.
        leftFoot.setAlpha(0f);
        rightFoot.setAlpha(0f);
        signButton = findViewById(R.id.iv_sign);
        TextView timeText = findViewById(R.id.tv_time);
        TextView dateText = findViewById(R.id.tv_date);
        signSuccessText = findViewById(R.id.tv_sign_success);
        emptyView = findViewById(R.id.empty);
        contentView = findViewById(R.id.ll_content);
        // Date and time are written once from the clock at creation and are not refreshed while
        // the screen stays open.
        long currentTime = new Date().getTime();
        dateText.setText(DateUtil.getDateFormat2(currentTime) + " " + DateUtil.getWeekDayStr(DateUtil.getWeekDay()));
        timeText.setText(DateUtil.getTimeFormat5(currentTime));
        navBar = findViewById(R.id.nav_bar);
        navBar.setAllTextColor(Util.getMColor(getResources(), R.color.color_white));
        // The same listener serves the nav bar, the sign button and the popup menu items, and it
        // dispatches by view id.
        navBar.setOnClickListener(clickListener);

        signButton.setOnClickListener(clickListener);
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // A shake during an attempt or while the sound is still playing is ignored; a tap
                // on the sign button checks only signing and plays no sound.
                if (signing || soundPlaying) {
                    return;
                }
                // Set before playback so that shakes arriving while the sound plays are dropped;
                // playSignSound clears it.
                soundPlaying = true;
                //先震动 1/2秒
                Vibrator vib = (Vibrator) getApplicationContext()
                        .getSystemService(Service.VIBRATOR_SERVICE);
                vib.vibrate(500);
                playSignSound();
                // After the vibration and sound, a shake follows the same sign-in path as a tap.
                requestSign();
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean oldAlert = preferences.getBoolean(oldAlertKey, false);
        // The notice is shown only while the flag is absent. The flag is written with commit
        // before the dialog appears, so the notice does not come back even if the user leaves
        // without pressing the button.
        if (!oldAlert) {
            preferences.edit().putBoolean(oldAlertKey, true).commit();
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("版本更新通知");
            builder.setMessage(getString(R.string.sign_old_alert));
            builder.setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            builder.create().show();
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onResume() {
        super.onResume();
        if (shakeDetector != null) {
            shakeDetector.register();
        }
        // Location restarts only for an attempt still waiting for its first fix, because onPause
        // stopped it; once a fix has been sent, locating is false and nothing restarts.
        if (locationHelper != null && signing && locating) {
            locationHelper.startLocation();
        }

        // Clears any success state left on screen so the activity returns to the idle button.
        // signing is not touched here, and the pending 3 second reset still clears it.
        signSuccessText.setVisibility(View.INVISIBLE);
        signButton.setSelected(false);
        rightFoot.setAlpha(0f);
        leftFoot.setAlpha(0f);

    }

    /**
     * Plays sign.mp3 from assets on the system stream. soundPlaying is cleared by the completion
     * listener, or at once if the sound cannot be opened.
     */
    private void playSignSound() {
        AssetManager assetManager = getAssets();
        AssetFileDescriptor musicOGG;
        try {
            musicOGG = assetManager.openFd("sign.mp3");
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            player.setDataSource(musicOGG.getFileDescriptor(), musicOGG.getStartOffset(), musicOGG.getLength());
            // Closing the descriptor right after setDataSource is allowed; the player does not
            // need it afterwards.
            musicOGG.close();
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    soundPlaying = false;
                    // The player is released only when playback completes; each shake creates a
                    // new one.
                    mp.release();
                }
            });
        } catch (IOException e) {
            soundPlaying = false;
            e.printStackTrace();
        }


    }

    /**
     * Handles the clicks that AntiFastClickListener passes on as valid, dispatching by view id.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_tv:
                    openHelp();

                    break;
                case R.id.iv_sign:
                    requestSign();

                    break;

                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();

                    break;
                case R.id.nav_right_bt:
                    showMenu(navBar.findViewById(R.id.nav_right_bt));

                    break;

                case R.id.tv_rank:
                    startActivity(new Intent(SignActivity.this, SignRankActivity.class));

                    break;

                case R.id.tv_my_sign:
                    startActivity(new Intent(SignActivity.this, MySignActivity.class));

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Opens the sign help page in WebBrowserActivity with the sign title, the right nav button
     * hidden and the sign background colour, the same extras SignGuideActivity passes.
     */
    private void openHelp() {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("url", ESNConstants.SIGN_HTLP_HTML);
        intent.putExtra("nav_title", getString(R.string.app_sign));
        intent.putExtra("extra_nav_hidden_right", true);
        intent.putExtra("nav_bg", Util.getMColor(getResources(), R.color.app_sign_bg));
        startActivity(intent);
    }

    /**
     * Starts an attempt only when none is running. Both flags are set before the permission
     * request, so a second tap or shake in the meantime is ignored. If no location permission is
     * granted, signing is cleared and a toast is shown; otherwise locateAndSign takes over.
     */
    private void requestSign() {
        if (!signing) {
            signing = true;
            locating = true;
            requestPermission(17,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    new PermissionCallBack() {
                        @Override
                        public void permissionResult(String[] grantedPermission, String[] deniedPermission) {
                            if (grantedPermission == null || grantedPermission.length == 0) {
                                ToastUtil.showToast(SignActivity.this, getString(R.string.locate_fail));
                                signing = false;
                                return;
                            }
                            locateAndSign();
                        }
                    });
        }
    }


    private void locateAndSign() {
        // Continuous high accuracy updates every 500 ms with the cache off, so a fresh fix is used
        // rather than a stored one.
        final AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setLocationCacheEnable(false);
        option.setOnceLocation(false);
        option.setInterval(500);


        // The first callback builds the helper with the listener below; later attempts reuse it
        // and only restart location. The granted and denied lists are not read here.
        PermissionManager.getInstance().requestPermission(this, 1001, new PermissionManager.PermissionCallback() {
            @Override
            public void permissionResult(int requestCode, @NonNull List<String> granted, @NonNull List<String> denied) {
                if (locationHelper == null) {
                    locationHelper = new AmapLocationHelper();
                    locationHelper.init(SignActivity.this, option, new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(final AMapLocation aMapLocation) {
                            if (aMapLocation != null) {
                                // Only the first non-null fix while locating is true becomes a
                                // request; later updates, which keep arriving every 500 ms, are
                                // dropped.
                                if (locating) {
                                    locating = false;
                                    // The converted pair is read as latitude at index 0 and
                                    // longitude at index 1.
                                    double[] latlon = AmapLocationHelper.convertCoordinate(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                    double lon = latlon[1];
                                    double lat = latlon[0];
                                    Map<String, String> parameters = new HashMap<>();
                                    if (mockEnabled) {
                                        putLocation(parameters, lat, lon);
                                    } else {
                                        parameters.put("lat", String.valueOf(lat));
                                        parameters.put("long", String.valueOf(lon));
                                    }


                                    // Device id, manufacturer name and model go with the
                                    // coordinates; the reply comes back through onPostExecute as
                                    // INVOKE_SIGN_SIGNIN.
                                    parameters.put("device_id", Util.getDeviceId(SignActivity.this));
                                    parameters.put("device_name", PhoneNameUtil.getZHName(Build.MANUFACTURER));
                                    parameters.put("device_model", Build.MODEL);
                                    MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.SIGN,
                                            ESNConstants.RequestInterface.INVOKE_SIGN_SIGNIN,
                                            parameters,
                                            SignActivity.this);
                                }

                            } else {
                                // A null location hides the content and shows the empty view;
                                // signing and locating are not changed here.
                                contentView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);

                            }
                        }
                    });
                }
                locationHelper.startLocation();

            }
        });
    }

    /**
     * Puts the real coordinates when mockIndex is 0 and otherwise the mock pair at mockIndex,
     * toasts the matching city name, then advances the index and wraps from 4 back to 0. Example:
     * with mockIndex 2 it sends lat 36.670220 and long 116.126575, toasts cityNames[2] and leaves
     * mockIndex at 3.
     */
    private void putLocation(Map<String, String> parameters, double lat, double lon) {
        if (mockIndex != 0) {
            lat = mockLatitudes[mockIndex];
            lon = mockLongitudes[mockIndex];
        }
        parameters.put("lat", String.valueOf(lat));
        parameters.put("long", String.valueOf(lon));
        ToastUtil.showToast(SignActivity.this, cityNames[mockIndex]);
        if (mockIndex == 4) {
            mockIndex = 0;
        } else {
            mockIndex++;
        }
    }

    /**
     * Builds the popup once and then toggles it, so a second call while it is showing dismisses
     * it. The popup is 140 by 63 dp and drops 8 dp below the anchor.
     */
    public void showMenu(View view) {
        if (menuPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.sign_menu,
                    null);
            contentView.findViewById(R.id.tv_rank).setOnClickListener(clickListener);
            contentView.findViewById(R.id.tv_my_sign).setOnClickListener(clickListener);

            int width = Util.dip2px(this, 140);
            int height = Util.dip2px(this, 63);
            menuPopup = new PopupWindow(contentView, width, height, true);
            menuPopup.setFocusable(true);
            menuPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets every touch go on to the popup's normal handling.
                    return false;
                }
            });

            // A background drawable set together with outside touchable makes a tap outside the
            // popup dismiss it.
            menuPopup.setBackgroundDrawable(new ColorDrawable(Util.getMColor(getResources(), android.R.color.transparent)));
            menuPopup.setOutsideTouchable(true);

        }

        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.showAsDropDown(view, 0, Util.dip2px(this, 8));
        }

    }


    /**
     * Preference key for the one-time notice dialog shown in init.
     */
    private final String oldAlertKey = "sign_old_alert";

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPostExecute(final MAsyncTask.TaskMessage taskMessage, final ESNConstants.RequestInterface requestType, final String result) {
        try {
            switch (requestType) {
                case INVOKE_SIGN_SIGNIN: {
                    // The reply is parsed with Object.class because only the error code is read. A
                    // parse failure or a null model ends in the catch, which clears signing.
                    Jmodel signModel = GsonUtils.getJmodel(result, Object.class);
                    if ("0".equals(signModel.getError_code())) {
                        signSuccessText.setVisibility(View.VISIBLE);
                        signButton.setSelected(true);
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(leftFoot, "alpha", 0f, 1f);
                        animator1.setDuration(250);
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(rightFoot, "alpha", 0f, 1f);
                        animator2.setDuration(250);
                        AnimatorSet animatorSet = new AnimatorSet();
                        // play(animator1).after(animator2) runs the right foot fade first and the
                        // left foot fade after it, 250 ms each, so 500 ms in total.
                        animatorSet.play(animator1).after(animator2);
                        animatorSet.start();
                        // Three seconds after success the button, text and footprints return to
                        // idle and signing is cleared, so the next attempt can only start then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                signing = false;
                                signSuccessText.setVisibility(View.INVISIBLE);
                                signButton.setSelected(false);
                                rightFoot.setAlpha(0f);
                                leftFoot.setAlpha(0f);
                            }
                        }, 3000);
                    } else {
                        signing = false;
                        // Any code other than "0" ends the attempt at once and shows the server
                        // error.
                        HttpResultUtil.showErrorByTipLevel(this, signModel);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            signing = false;
            ToastUtil.showToast(this, getString(R.string.interface_error));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed so its window does not outlive the visible activity. Shake and
        // location are stopped so neither runs in the background; onResume registers shake again
        // and restarts location for a sign-in still waiting for its first fix.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (shakeDetector != null) {
            shakeDetector.unregister();
        }
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shake detector reference is dropped and the location helper destroyed; onPause has
        // already unregistered shake and stopped location by this point.
        if (shakeDetector != null) {
            shakeDetector = null;

        }
        if (locationHelper != null) {
            locationHelper.destroy();
        }
    }
}
