/*
 * Binds an honour public message into a recycled row, filling text, tip, icon and colors from the
 * message's YYAppBusinessEntity. It also wires a click that resolves a third-party URL and opens
 * it as a web page. Subclasses supply only the layout through getView and the row type, and
 * bindView expects the view's tag to be the HonourRedPacketViewHold they attached. A click shows a
 * progress dialog after a short delay and calls ESNUIRouter.getThridAppUrl. Either callback then
 * moves to the main handler to close the dialog and open the page or show the error text.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNUIRouter;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;

public abstract class HonourPublicMessageRow extends BaseMessageRow {

    /**
     * Built once in the constructor from its context and reused for every icon load in bindView.
     */
    private AvatarManager avatarManager;
    public HonourPublicMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
        avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View bindView(final View convertView, final YYMessage yyMessage) {
        // The cast relies on getView having set this holder as the tag; a view tagged with another
        // type would fail here.
        HonourRedPacketViewHold undoViewHold = (HonourRedPacketViewHold)convertView.getTag();
        // canCollect is reset on every bind, whatever the message holds.
        canCollect = false;
        final YYAppBusinessEntity appBusinessEntity=yyMessage.getChatContent().getYyAppBusinessEntity();
        // With no entity, the view is reset to its defaults and its click listener is cleared,
        // so a recycled view does not keep the previous message's state.
        if(appBusinessEntity!=null) {
            // Empty content clears the content TextView.
            if (!TextUtils.isEmpty(appBusinessEntity.getContent())) {
                //红包内容
                undoViewHold.content.setText(appBusinessEntity.getContent());
            } else {
                undoViewHold.content.setText("");
            }
            // The tip falls back in three steps: the entity's from_name, then a cached value keyed
            // by the current qzId (for example key honour_tip42 when qzId is 42), then the
            // im_honour string.
            String tip = appBusinessEntity.getFrom_name();
            if(TextUtils.isEmpty(tip)) {
                tip = CacheUtil.newInstance(getContext()).get("honour_tip"+UserInfoManager.getInstance().getQzId());
            }
            if(!TextUtils.isEmpty(tip)){
                undoViewHold.tip.setText(tip);
            }else{
                undoViewHold.tip.setText( getContext().getString(R.string.im_honour));
            }
            //左边icon
            undoViewHold.icon.setImageResource(R.drawable.honor_mark);
            // The default mark was set just above, so when the entity has no icon a recycled view
            // does not keep the previous message's image.
            if(!TextUtils.isEmpty(appBusinessEntity.getIcon())){
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(appBusinessEntity.getIcon()), AvatarType.image, undoViewHold.icon);
            }
            //设置背景颜色
            if(!TextUtils.isEmpty(appBusinessEntity.getBackgroundColor())) {
                // The entity's color holds hex digits without a hash, so a value such as FF8800 is
                // parsed as #FF8800; honor_public_bg_color is also used when the field is empty.
                int parseColor = StringUtil.parseColor("#" + appBusinessEntity.getBackgroundColor(), getContext().getResources().getColor(R.color.honor_public_bg_color));
                undoViewHold.vTop.setBackgroundColor( parseColor);
            }else{
                undoViewHold.vTop.setBackgroundColor(getContext().getResources().getColor(R.color.honor_public_bg_color));
            }
            //字体颜色
            if(!TextUtils.isEmpty(appBusinessEntity.getTextColor())) {
                // The text color follows the same pattern, with white used when the field is
                // empty.
                int parseColor = StringUtil.parseColor("#"+appBusinessEntity.getTextColor(), getContext().getResources().getColor(R.color.white));
                undoViewHold.content.setTextColor(parseColor);
            }else{
                undoViewHold.content.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            // Each bind installs a fresh listener that captures this message and entity, replacing
            // the one left on the recycled frame.
            undoViewHold.viewFrame.setOnClickListener(new AntiFastClickListener() {

                @Override
                protected void onValidClick(View v) {
                    // Nothing happens unless onInterceptChildTouchEvent returns true for this
                    // message.
                    if (onInterceptChildTouchEvent(yyMessage, true)) {
                        // The dialog is posted 50 ms later and only for an MFragmentActivity
                        // context, so other contexts get no dialog.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getContext() instanceof MFragmentActivity) {
                                    ((MFragmentActivity) getContext()).showProgressDialog("");
                                }
                            }
                        }, 50);

                        // The current qzId is sent as a string together with the entity's url to
                        // resolve the final address.
                        String id = String.valueOf(UserInfoManager.getInstance().getQzId());
                        ESNUIRouter.getInstance().getThridAppUrl(id, appBusinessEntity.getUrl(), new YYIMCallBack<String>() {
                            @Override
                            public void onSuccess(final String data) {
                                // Callbacks move onto the main handler before they touch the
                                // dialog or start the page.
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getContext() instanceof MFragmentActivity) {
                                            ((MFragmentActivity) getContext()).dismissProgressDialog();
                                        }
                                        // The string from onSuccess is the address handed to
                                        // viewEsnWebPage, with -1 for both remaining arguments.
                                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(getContext(), data, -1, -1);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String extra) {
                            }

                            @Override
                            public void onError(int errorCode, final String errorMessage) {
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getContext() instanceof MFragmentActivity) {
                                            ((MFragmentActivity) getContext()).dismissProgressDialog();
                                        }
                                        // On failure the dialog is closed and the error message is
                                        // shown as a short toast.
                                        ToastUtil.showShortToast(getContext(), errorMessage);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            undoViewHold.content.setText("");
            undoViewHold.tip.setText(getContext().getString(R.string.im_honour));
            undoViewHold.icon.setImageResource(R.drawable.honor_mark);
            undoViewHold.vTop.setBackgroundColor(getContext().getResources().getColor(R.color.honor_public_bg_color));
            undoViewHold.content.setTextColor(getContext().getResources().getColor(R.color.white));
            // Clearing the listener means taps on the frame do nothing for a message without an
            // entity.
            undoViewHold.viewFrame.setOnClickListener(null);
        }
        return convertView;
    }

}
