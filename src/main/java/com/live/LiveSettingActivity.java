/*
 * Settings screen for starting a live push. The quality radio group sets a level from 1 to 4 and
 * shows a matching bitrate, both as text and as a percentage of maxRate on the progress bar. The
 * orientation group sets isVertical. The start button checks the typed URL, then passes these
 * fields, with the fixed frame rate and bitrate, to LiveActivity.LaunchBuilder. onCreate binds
 * views and listeners and then calls initDefaults to seed the fields; the radio callbacks
 * overwrite them later, and the click handler reads whatever they hold at the moment of the click.
 */
package com.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class LiveSettingActivity extends MFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private NavBar navBar;
    private EditText editUrl;
    private ProgressBar rateProgress;
    private RadioGroup qualityGroup;
    private RadioGroup orientationGroup;
    private RadioButton smoothRadio;
    private RadioButton standardRadio;
    private RadioButton highRadio;
    private RadioButton superRadio;
    private RadioButton horizontalRadio;
    private RadioButton verticalRadio;
    private Button startButton;
    private TextView bitrateText;
    private String url;
    /**
     * Passed to LiveActivity as the resolution: 1 to 4 from the quality group, 3 by default.
     */
    private int qualityLevel;
    private boolean isVertical;
    /**
     * Passed as the camera facing; only initDefaults sets it, to 1.
     */
    private int videoSource;

    private int width = 240;
    /**
     * Passed as both the max and the initial bitrate; the radio callbacks change only the
     * displayed bitrate, never this value.
     */
    private int bitrate = 1500;

    private int maxDelay = 500;
    private int frameRate = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppRes.LayoutRes.activity_live_setting);
        navBar = (NavBar) findViewById(AppRes.IdRes2.nav_bar);
        editUrl = (EditText) findViewById(AppRes.IdRes2.url);
        rateProgress = (ProgressBar) findViewById(AppRes.IdRes2.rate);
        qualityGroup = (RadioGroup) findViewById(AppRes.IdRes2.rg1);
        orientationGroup = (RadioGroup) findViewById(AppRes.IdRes2.rg2);
        smoothRadio = (RadioButton) findViewById(AppRes.IdRes2.liuchang);
        standardRadio = (RadioButton) findViewById(AppRes.IdRes2.biaoqing);
        highRadio = (RadioButton) findViewById(AppRes.IdRes2.gaoqing);
        superRadio = (RadioButton) findViewById(AppRes.IdRes2.chaoqing);
        horizontalRadio = (RadioButton) findViewById(AppRes.IdRes2.horizontal);
        verticalRadio = (RadioButton) findViewById(AppRes.IdRes2.vertical);
        startButton = (Button) findViewById(AppRes.IdRes2.start_live);
        bitrateText = (TextView) findViewById(AppRes.IdRes2.bitrate);
        navBar.setOnClickListener(clickListener);
        startButton.setOnClickListener(clickListener);
        qualityGroup.setOnCheckedChangeListener(this);
        orientationGroup.setOnCheckedChangeListener(this);
        // Must run after the views are bound, since it writes to rateProgress and bitrateText.
        initDefaults();
    }

    private void initDefaults() {
        // Mirrors the level-3 branch of onCheckedChanged: 1800 / 3000 = 0.6, so progress is 60.
        // maxRate is already 3000 here because field initializers run at construction, before
        // onCreate.
        float rate = 1800f / maxRate;
        int p = (int) (rate * 100);
        rateProgress.setProgress(p);
        videoSource = 1;
        isVertical = false;
        bitrateText.setText(String.valueOf(1800));
        qualityLevel = 3;
    }

    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            if (v.getId() == AppRes.IdRes2.start_live) {
                // An empty field shows input_not_null. Text made only of spaces passes this check
                // and then fails the rtmp check below.
                if (!TextUtils.isEmpty(editUrl.getText())) {
                    url = editUrl.getText().toString();
                    if (url.indexOf("rtmp://") != -1) {
                        LiveActivity.LaunchBuilder builder = new LiveActivity.LaunchBuilder()
                                .setCameraFacing(videoSource)
                                .setPushUrl(url)
                                .setResolution(qualityLevel)
                                .setScreenOrientation(isVertical)
                                .setMinBitrate(width)
                                .setMaxBitrate(bitrate)
                                .setFrameRate(frameRate)
                                .setInitBitrate(bitrate);
                        LiveActivity.start(v.getContext(), builder);
                        // Closes this screen once LiveActivity has been started, so going back
                        // does not return here.
                        finish();
                    } else {
                        ToastUtil.showShortToast(LiveSettingActivity.this, getString(AppRes.StringRes.please_check_url));
                    }
                } else {
                    ToastUtil.showShortToast(LiveSettingActivity.this, getString(AppRes.StringRes.input_not_null));
                }
                return;
            }
            if (v.getId() == AppRes.IdRes2.nav_left_bt) {
                finish();
                return;
            }
        }
    };

    /**
     * Full scale of the progress bar: progress = (int)(bitrate / maxRate * 100).
     */
    float maxRate = 3000f;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both groups share this listener, so the group id picks the branch; an id that matches
        // nothing in either group leaves every field unchanged.
        if (group.getId() == AppRes.IdRes2.rg1) {
            // Each branch sets qualityLevel and the display only: 1000 gives 33, 1200 gives 40,
            // 1800 gives 60 and 2000 gives 66, because the int cast drops the fraction (2000 /
            // 3000 * 100 = 66.67, which becomes 66).
            if (checkedId == AppRes.IdRes2.liuchang) {
                qualityLevel = 1;
                float rate = 1000f / maxRate;
                bitrateText.setText(String.valueOf(1000));
                int p = (int) (rate * 100);
                rateProgress.setProgress(p);
                return;
            }
            if (checkedId == AppRes.IdRes2.biaoqing) {
                qualityLevel = 2;
                float rate = 1200f / maxRate;
                bitrateText.setText(String.valueOf(1200));
                int p = (int) (rate * 100);
                rateProgress.setProgress(p);
                return;
            }
            if (checkedId == AppRes.IdRes2.gaoqing) {
                qualityLevel = 3;
                float rate = 1800f / maxRate;
                bitrateText.setText(String.valueOf(1800));
                int p = (int) (rate * 100);
                rateProgress.setProgress(p);
                return;
            }
            if (checkedId == AppRes.IdRes2.chaoqing) {
                qualityLevel = 4;
                float rate = 2000f / maxRate;
                bitrateText.setText(String.valueOf(2000));
                int p = (int) (rate * 100);
                rateProgress.setProgress(p);
                return;
            }
            return;
        }
        if (group.getId() == AppRes.IdRes2.rg2) {
            // isVertical is passed to setScreenOrientation; horizontal (false) is the default set
            // by initDefaults.
            if (checkedId == AppRes.IdRes2.horizontal) {
                isVertical = false;
                return;
            }
            if (checkedId == AppRes.IdRes2.vertical) {
                isVertical = true;
                return;
            }
            return;
        }
    }
}
