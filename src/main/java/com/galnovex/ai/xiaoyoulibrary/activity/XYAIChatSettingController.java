/*
 * Binds the four switches of the chat settings screen to stored values and writes each change back
 * when the user toggles one. Pin-to-top and do-not-disturb are read from and written to the chat
 * manager for the "xiaoyou_ai_bot_pre" conversation, and do-not-disturb is also mirrored into a
 * preference. Voice wake-up and spoken reply are plain integer preferences. Turning wake-up on
 * first checks for the record-audio permission and requests it if missing. start must run after
 * the activity has set its layout.
 */
package com.galnovex.ai.xiaoyoulibrary.activity;

import android.Manifest;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.helper.ToastUtil2;
import com.galnovex.ai.xiaoyoulibrary.permission.PermissionCallback2;
import com.galnovex.ai.xiaoyoulibrary.permission.PermissionsUtil;
import com.galnovex.ai.xiaoyoulibrary.wakeup.WakeupHelper;
import com.galnovex.ai.xiaoyoulibrary.xyswitch.XYAISwitchView;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;

public class XYAIChatSettingController {
    private final XYAIChatSettingActivity activity;
    private XYAISwitchView topSwitch;
    private XYAISwitchView disturbSwitch;
    private XYAISwitchView wakeSwitch;
    private XYAISwitchView speechSwitch;
    private RelativeLayout backLayout;

    /**
     * The one permission needed before voice wake-up can be switched on; it is passed both to the
     * check and to the request.
     */
    private String[] audioPermissions = {Manifest.permission.RECORD_AUDIO};

    public XYAIChatSettingController(XYAIChatSettingActivity activity) {
        this.activity = activity;
    }

    public void start() {
        initViews();
    }

    /**
     * The layout must contain all five ids, because every view is used straight away without a
     * null check.
     */
    private void initViews() {
        topSwitch = (XYAISwitchView) activity.findViewById(ResourceIds.ChatIds.sw_top);
        disturbSwitch = (XYAISwitchView) activity.findViewById(ResourceIds.ChatIds.sw_disturb);
        wakeSwitch = (XYAISwitchView) activity.findViewById(ResourceIds.ChatIds.sw_wake);
        speechSwitch = (XYAISwitchView) activity.findViewById(ResourceIds.ChatIds.sw_speech);
        backLayout = (RelativeLayout) activity.findViewById(ResourceIds.ChatIds.rl_back);
        backLayout.setOnClickListener(activity); //监听返回按钮

        // Initial states come from stored values. Pin and do-not-disturb come from the chat
        // manager. Wake-up shows on for any non-zero value, default 0, so off. Spoken reply shows
        // on only for exactly 1, default 1, so on when never set. Example: a stored xy_speech_key
        // of 2 shows that switch off.
        topSwitch.setState(YYIMChatManager.getInstance().IsChatMsgTop("xiaoyou_ai_bot_pre"));
        disturbSwitch.setState(YYIMChatManager.getInstance().IsChatMsgNoDistub("xiaoyou_ai_bot_pre"));
        wakeSwitch.setState(YYIMPreferenceConfig.getInstance().getInt("xy_wake_key", 0) != 0);
        speechSwitch.setState(YYIMPreferenceConfig.getInstance().getInt("xy_speech_key", 1) == 1);

        //置顶开关监听器
        topSwitch.setOnStateChangedListener(new XYAISwitchView.OnStateChangedListener() {
            @Override
            public void onToggledOn() {
                // Each listener stores the choice and then sets the switch state itself, so the
                // switch shows what was stored; the chat manager gets a null callback, so its
                // result is never seen here.
                YYIMChatManager.getInstance().setChatMsgTop("xiaoyou_ai_bot_pre", true, null);
                topSwitch.setState(true);
            }

            @Override
            public void onToggledOff() {
                YYIMChatManager.getInstance().setChatMsgTop("xiaoyou_ai_bot_pre", false, null);
                topSwitch.setState(false);
            }
        });

        //消息免打扰开关监听器
        disturbSwitch.setOnStateChangedListener(new XYAISwitchView.OnStateChangedListener() {
            @Override
            public void onToggledOn() {
                // The preference and the switch change before the chat manager call, so the local
                // flag updates whatever that call's outcome.
                YYIMPreferenceConfig.getInstance().setInt("message_disturb_key", 1);
                disturbSwitch.setState(true);
                YYIMChatManager.getInstance().setChatMsgDistub("xiaoyou_ai_bot_pre", true, null);
            }

            @Override
            public void onToggledOff() {
                YYIMPreferenceConfig.getInstance().setInt("message_disturb_key", 0);
                disturbSwitch.setState(false);
                YYIMChatManager.getInstance().setChatMsgDistub("xiaoyou_ai_bot_pre", false, null);
            }
        });

        //语音唤醒开关监听器
        wakeSwitch.setOnStateChangedListener(new XYAISwitchView.OnStateChangedListener() {
            @Override
            public void onToggledOn() {
                // If the permission is already held, the flag is stored at once; otherwise the
                // switch turns on only from the grant callback.
                if(PermissionsUtil.hasPermission(activity,audioPermissions)){
                    YYIMPreferenceConfig.getInstance().setInt("xy_wake_key", 1);
                    wakeSwitch.setState(true);
                }else {
                    PermissionsUtil.requestPermission(activity, new PermissionCallback2() {
                        @Override
                        public void onGranted(@NonNull String[] permission) {
                            YYIMPreferenceConfig.getInstance().setInt("xy_wake_key", 1);
                            wakeSwitch.setState(true);
                        }

                        @Override
                        public void onDenied(@NonNull String[] permission) {
                            // On denial the switch is forced back off and the stored flag is not
                            // written.
                            wakeSwitch.setState(false);
                            ToastUtil2.showToast(activity,"缺少录音权限,无法开启语音唤醒！");
                        }
                    }, audioPermissions);
                }
            }

            @Override
            public void onToggledOff() {
                YYIMPreferenceConfig.getInstance().setInt("xy_wake_key", 0);
                wakeSwitch.setState(false);
                // Turning wake-up off also stops it right away through WakeupHelper, while turning
                // it on only stores the flag here.
                WakeupHelper.disableWakeup(activity);
            }
        });

        //语音回复开关监听器
        speechSwitch.setOnStateChangedListener(new XYAISwitchView.OnStateChangedListener() {
            @Override
            public void onToggledOn() {
                // Spoken reply stores 1 for on and 0 for off, matching the read in initViews that
                // counts only 1 as on.
                YYIMPreferenceConfig.getInstance().setInt("xy_speech_key", 1);
                speechSwitch.setState(true);
            }

            @Override
            public void onToggledOff() {
                YYIMPreferenceConfig.getInstance().setInt("xy_speech_key", 0);
                speechSwitch.setState(false);
            }
        });

    }
    /**
     * Only the back row is handled; any other view that reaches here is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == ResourceIds.ChatIds.rl_back) {
            activity.finish();
        }
    }

    /**
     * Does nothing; the activity calls it from onDestroy.
     */
    public void release() {
    }

}
