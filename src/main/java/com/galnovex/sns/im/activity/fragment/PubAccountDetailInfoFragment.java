/*
 * Shows the details of one public account, named by the "PUB_ACCOUNT_ID" argument, and lets the
 * user follow it, unfollow it, open its chat, and set its top and no-disturb flags. initView finds
 * the views and builds the avatar loader, then calls initPubAccountDetail. That method reads both
 * switch states and the qz name on a pool thread and applies them on the UI thread, while updateUI
 * either builds local details for the space assistant id or fetches them through YYIMChatManager.
 * Fetched details are stored in the info field and drawn by resetUI. onClick and the unfollow
 * dialog read the same field, so they do nothing until it is set. Each switch sends its new state
 * when toggled, and flipBack reverts it if the request fails.
 */
package com.galnovex.sns.im.activity.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.view.CustomDialog;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.SimpleTopbarActivity;
import com.galnovex.sns.im.base.BaseFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccounDetailInfo;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PubAccountDetailInfoFragment extends BaseFragment implements View.OnClickListener,
    android.widget.CompoundButton.OnCheckedChangeListener {
    
    private ImageView avatar;
    private TextView name;
    private TextView abstractInfo;
    private TextView detailInfo;
    private Switch pushBtn;
    private Switch noMessageBtn;
    private TextView enterChatBtn;
    private View unFollowBtn;
    private TextView qzname;
    private View cantUnFollowTip;
    
    /**
     * Stays null until updateUI builds it locally or the fetch succeeds. It is written only on the
     * UI thread: directly for the space assistant, and from the posted Runnable after a fetch.
     */
    private YYPubAccounDetailInfo info;
    
    /**
     * Built once in initView, using the avatar dimension as the radius and the default public
     * account icon. resetUI uses it for every account except the space assistant.
     */
    private AvatarManager avatarManager;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pub_account_detail_info;
    }
    
    /**
     * Every id-based call in this class goes through here, so the fragment must be created with an
     * arguments bundle that holds this key.
     */
    public String getPubAccountId() {
        return getArguments().getString("PUB_ACCOUNT_ID");
    }
    
    @Override
    protected void initView(LayoutInflater inflater, View parent) {
        avatar = (ImageView)parent.findViewById(R.id.pubaccount_avatar);
        name = (TextView)parent.findViewById(R.id.pubaccount_name);
        abstractInfo = (TextView)parent.findViewById(R.id.pubaccount_abstract_info);
        detailInfo = (TextView)parent.findViewById(R.id.pubaccount_detail_info);
        pushBtn = (Switch)parent.findViewById(R.id.pubaccount_push);
        noMessageBtn = (Switch)parent.findViewById(R.id.pubaccount_no_message);
        enterChatBtn = (TextView)parent.findViewById(R.id.enter_pubaccount);
        unFollowBtn = parent.findViewById(R.id.unfollow_pubaccount);
        cantUnFollowTip = parent.findViewById(R.id.cant_unfollow_tip);
        qzname = (TextView) parent.findViewById(R.id.qz_name);
        // The avatar manager is built before initPubAccountDetail runs, because that method calls
        // updateUI, which can reach resetUI and load an avatar.
        AvatarBuild task = new AvatarBuild(getFragmentActivity());
        task.setAvatarRadius((int)getResources().getDimension(R.dimen.pubaccount_avatar_size)).setDefaultPubaccountIcon();
        avatarManager = task.build();
        // This must come after all the findViewById calls, because it attaches click listeners to
        // enterChatBtn and unFollowBtn directly.
        initPubAccountDetail();
    }
    
    private void initPubAccountDetail() {
      
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                // These flag lookups and the qz name lookup run on the pool thread. Only their
                // results cross to the UI thread, as final locals.
                final boolean isTop = YYIMChatManager.getInstance().IsChatMsgTop(getPubAccountId());
                final boolean isNoDisturb = YYIMChatManager.getInstance().IsChatMsgNoDistub(getPubAccountId());
                // getPubAccountQzid turns the int from JUMPHelper.getQzid into a String, and
                // safeParseInt turns it back into an int for the cache lookup.
                final String qzName = QzCacheManager.getInstance().getQzName(JUMPHelper.safeParseInt(getPubAccountQzid()));
                getFragmentActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (pushBtn != null) {
                            pushBtn.setChecked(isTop);
                            // The listener is attached only after setChecked, so applying the
                            // saved state does not call onCheckedChanged and send a request back.
                            pushBtn.setOnCheckedChangeListener(PubAccountDetailInfoFragment.this);
                        }
                        
                        if (noMessageBtn != null) {
                            noMessageBtn.setChecked(isNoDisturb);
                            noMessageBtn.setOnCheckedChangeListener(PubAccountDetailInfoFragment.this);
                        }
                        
                        if (qzname != null) {
                            qzname.setText(qzName);
                        }
                    }
                });
            }
        });
        
        enterChatBtn.setOnClickListener(this);
        
        unFollowBtn.setOnClickListener(this);
        
        // This starts right away on the calling thread and does not wait for the pool task above;
        // the two update different views.
        updateUI();
    }
    
    private void resetUI() {
        // Posting to the UI thread lets onSuccess and the space-assistant path both call this.
        // When the caller is already on the UI thread, runOnUiThread runs the Runnable at once.
        getFragmentActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Both checks are needed: a fetched info object can still have a null result, and
                // then nothing is drawn.
                if (info != null && info.getResult() != null) {
                    name.setText(info.getResult().getPubAccName());
                    // The abstract line shows the origin id. For the space assistant this is the
                    // empty string set in updateUI.
                    abstractInfo.setText(info.getResult().getOriginPubAccId());
                    // An empty or null description hides the detail view instead of leaving an
                    // empty gap.
                    if (TextUtils.isEmpty(info.getResult().getDesc())) {
                        detailInfo.setVisibility(View.GONE);
                    } else {
                        detailInfo.setVisibility(View.VISIBLE);
                        detailInfo.setText(info.getResult().getDesc());
                    }
                    if (isSpaceAssistant()) {
                        avatar.setImageDrawable(getResources().getDrawable(R.drawable.icon_space_assistant));
                    } else {
                        avatarManager.loadAvatarOnRoute(info.getResult(), AvatarType.pubaccount, avatar);
                    }
                    
                    // Only type 1 has follow state. Subscribed shows unFollowBtn with the enter
                    // label; not subscribed shows the follow label and hides unFollowBtn. Any
                    // other type shows the enter label and the can't-unfollow tip. For example,
                    // the space assistant is built with type 2, so it gets the enter label and the
                    // tip.
                    if (info.getResult().getType() == 1) { // 公众订阅号
                        if (info.getResult().isSubscribed()) { // 当前已订阅
                            unFollowBtn.setVisibility(View.VISIBLE);
                            enterChatBtn.setText(getResources().getString(R.string.enter_pubaccount_btn));
                        } else {
                            unFollowBtn.setVisibility(View.GONE);
                            enterChatBtn.setText(R.string.im_follow);
                        }
                        cantUnFollowTip.setVisibility(View.GONE);
                    } else {
                        enterChatBtn.setText(getResources().getString(R.string.enter_pubaccount_btn));
                        unFollowBtn.setVisibility(View.GONE);
                        cantUnFollowTip.setVisibility(View.VISIBLE);
                    }
                    // The cast needs the host activity to be a SimpleTopbarActivity; any other
                    // host throws ClassCastException here.
                    enterChatBtn.setVisibility(View.VISIBLE);
                    ((SimpleTopbarActivity)getFragmentActivity()).resetTopbarTitle(info.getResult().getPubAccName());
                }
            }
        });
    }
    
    private boolean isSpaceAssistant() {
        // Only an exact match counts. For this id, updateUI skips the server fetch and resetUI
        // uses the bundled icon.
        return getPubAccountId().equals("spaceassistant");
    }
    
    private String getPubAccountQzid() {
        return String.valueOf(JUMPHelper.getQzid(getPubAccountId()));
    }
    
    private void updateUI() {
        if (isSpaceAssistant()) {
            // The details are built locally with type 2, so resetUI takes its non-type-1 branch:
            // no follow button, and the tip is shown.
            info = new YYPubAccounDetailInfo();
            YYPubAccounDetailInfo.DetailInfo detailInfo = new YYPubAccounDetailInfo.DetailInfo();
            detailInfo.setPubAccName(getString(R.string.im_space_assistant));
            detailInfo.setOriginPubAccId("");
            detailInfo.setDesc(getString(R.string.im_space_assistant_desc));
            detailInfo.setType(2);
            info.setResult(detailInfo);
            resetUI();
        } else {
            // The callback may arrive on any thread. The result is handed to the UI thread before
            // it is stored in info, so the field is not written from the callback thread.
            YYIMChatManager.getInstance().getPubAccountDetailInfo(getPubAccountQzid(),
                getPubAccountId(),
                new YYIMCallBack<YYPubAccounDetailInfo>() {
                
                    @Override
                    public void onSuccess(final YYPubAccounDetailInfo info) {
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                PubAccountDetailInfoFragment.this.info = info;
                                resetUI();
                            }
                        });
                    }
                    
                    @Override
                    public void onProgress(int progress, String status) {
                        
                    }
                    
                    @Override
                    public void onError(int code, final String errmsg) {
                        // Only the server message is shown. info and the views keep whatever they
                        // held before.
                        getFragmentActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                ToastUtil.showShort(getFragmentActivity(), errmsg);
                            }
                        });
                        
                    }
                });
        }
    }
    
    @Override
    public void onClick(View view) {
        // The enter button does two jobs: for an unsubscribed type 1 account it follows, and
        // otherwise it opens the chat. It reads info.getResult() without a null check, unlike
        // resetUI.
        if (view.getId() == R.id.enter_pubaccount) {
            if (info != null) {
                if (info.getResult().getType() == 1 && !info.getResult().isSubscribed()) {
                    processFollowEvent();
                } else {
                    // "pubaccountchat" is the same chat type string that PubAccountFragment passes
                    // when opening a public account chat.
                    ChatActivity.start(getFragmentActivity(), getPubAccountId(), "pubaccountchat");
                }
            }
        } else if (view.getId() == R.id.unfollow_pubaccount) {
            processUnFollowEvent();
        }
    }
    
    private void processFollowEvent() {
        // On success updateUI fetches the details again, so isSubscribed changes and resetUI
        // switches the buttons to the subscribed layout.
        YYIMChatManager.getInstance().subscribePubAccount(getPubAccountId(), new YYIMCallBack<Object>() {
            
            @Override
            public void onSuccess(Object t) {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToastUtil.showShort(getFragmentActivity(), getString(R.string.im_follow_sucess));
                        updateUI();
                    }
                });
            }
            
            @Override
            public void onProgress(int progress, String status) {
                
            }
            
            @Override
            public void onError(int code, final String errmsg) {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // errmsg is expected to be a JSON object with a "code" field. A non-JSON
                        // message falls into the catch and shows the generic failure toast. Parsed
                        // JSON whose code is not 40312 shows the same generic failure toast.
                        try {
                            JSONObject json = new JSONObject(errmsg);
                            int errorCode = json.optInt("code");
                            if (errorCode == 40312) {
                                ToastUtil.showShort(getFragmentActivity(), R.string.unsubscribe_error);
                            } else {
                                ToastUtil.showShort(getFragmentActivity(), R.string.subscribe_fail);
                            }
                        } catch (JSONException e) {
                            ToastUtil.showShort(getFragmentActivity(), R.string.subscribe_fail);
                            e.printStackTrace();
                        }
                        
                    }
                });
            }
        });
    }
    
    private void processUnFollowEvent() {
        // The dialog message needs the account name from info, so unfollowing does nothing until
        // the details have loaded.
        if (info != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getFragmentActivity());
            builder.setMessage(String.format(getString(R.string.im_confirm_unfollow), info.getResult().getPubAccName()));
            builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                    	// The request is sent only after the user confirms. Cancel just closes the
                    	// dialog.
                    	YYIMChatManager.getInstance().unSubscribePubAccount(getPubAccountId(), new YYIMCallBack<Object>() {
                            
                            @Override
                            public void onSuccess(Object t) {
                                getFragmentActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // After a successful unfollow the user is sent to the main
                                        // screen instead of having this page redrawn.
                                        RedirectHelper.startMain(getFragmentActivity());
                                    }
                                });
                            }
                            
                            @Override
                            public void onProgress(int progress, String status) {
                                
                            }
                            
                            @Override
                            public void onError(int code, final String errmsg) {
                                getFragmentActivity().runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // Text that is not JSON shows unsubscribe_fail. Parsed
                                        // JSON shows unsubscribe_error only when its code is
                                        // 40312.
                                        try {
                                            JSONObject json = new JSONObject(errmsg);
                                            int errorCode = json.optInt("code");
                                            if (errorCode == 40312) {
                                                ToastUtil.showShort(getFragmentActivity(), R.string.unsubscribe_error);
                                            } 
                                        } catch (JSONException e) {
                                            ToastUtil.showShort(getFragmentActivity(), R.string.unsubscribe_fail);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
                
        }
    }
    
    private void processNoMessageEvent() {
        // isChecked is read after the user's toggle, so this sends the new value. Success leaves
        // the switch as it is; failure shows the server message and reverts the switch through
        // flipBack.
        YYIMChatManager.getInstance().setPubAccountDistub(getPubAccountId(), noMessageBtn.isChecked(), new YYIMCallBack<Object>() {
            
            @Override
            public void onSuccess(Object t) {
                
            }
            
            @Override
            public void onProgress(int progress, String status) {
                
            }
            
            @Override
            public void onError(int code, final String errmsg) {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToastUtil.showShort(getFragmentActivity(), errmsg);
                        flipBack(noMessageBtn);
                    }
                });
            }
        });
    }
    
    private void processPushEvent() {
        // Same flow as processNoMessageEvent: the new checked value is sent through
        // setPubAccountTop, and on error the switch is reverted.
        YYIMChatManager.getInstance().setPubAccountTop(getPubAccountId(), pushBtn.isChecked(), new YYIMCallBack<Object>() {
            
            @Override
            public void onSuccess(Object t) {
                
            }
            
            @Override
            public void onProgress(int progress, String status) {
                
            }
            
            @Override
            public void onError(int code, final String errmsg) {
                getFragmentActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToastUtil.showShort(getFragmentActivity(), errmsg);
                        flipBack(pushBtn);
                    }
                });
            }
        });
    }
    
    /**
     * Reverts a switch after a failed request. The listener is detached during the revert, so
     * onCheckedChanged does not fire and no request is sent.
     */
    private void flipBack(CompoundButton button) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(!button.isChecked());
        button.setOnCheckedChangeListener(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // The switch is chosen by view id. isChecked is not used, because each process method
        // reads the switch itself.
        if (buttonView.getId() == R.id.pubaccount_no_message) {
            processNoMessageEvent();
        } else if (buttonView.getId() == R.id.pubaccount_push) {
            processPushEvent();
        }
    }
    
}
