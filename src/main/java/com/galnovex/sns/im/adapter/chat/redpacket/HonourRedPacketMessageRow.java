/*
 * Binds honour red packet and honour rain messages. bindView fills content, tip and icon from the
 * message's YYAppBusinessEntity and wires a click that fetches an authorized detail link and opens
 * it with a code. Whether a row counts as rain is decided only from its getRowType, so each
 * subclass chooses behaviour through the ordinal it returns. A click runs three steps in order: a
 * delayed progress dialog, then getAppAuthorizeInfo for HONOR_COIN to pick the URL, then
 * ESNApiHandler.getCode to fetch the code. The page is then opened through openHonourPage on the
 * main handler.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.http.CacheUtil;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.vo.AppAuthorizeData;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.esn.ESNApiHandler;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 荣誉红包，荣誉雨红包
 */
public abstract class HonourRedPacketMessageRow extends BaseMessageRow {

    /**
     * One AvatarManager per row object, built in the constructor and shared by every bind of this
     * row.
     */
    private AvatarManager avatarManager;
    public HonourRedPacketMessageRow(Context context, ChatAdapterOpertionListener adapterOpertionListener) {
        super(context, adapterOpertionListener);
        avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View bindView(final View convertView, final YYMessage yyMessage) {
        // getView must already have tagged the view with this holder type, or the cast fails.
        HonourRedPacketViewHold undoViewHold = (HonourRedPacketViewHold)convertView.getTag();
        canCollect = false;
        final YYAppBusinessEntity appBusinessEntity=yyMessage.getChatContent().getYyAppBusinessEntity();
        // Without an entity, the recycled view's content and click handler are cleared.
        if(appBusinessEntity!=null) {
            if (!TextUtils.isEmpty(appBusinessEntity.getContent())) {
                //红包内容
                undoViewHold.content.setText(appBusinessEntity.getContent());
            } else {
                undoViewHold.content.setText("");
            }
            //tip显示商红包，还是荣誉雨红包
            String tip = appBusinessEntity.getFrom_name();
            // For example, with no from_name and a qzId of 42, the tip is read from cache key
            // honour_tip42; if that is empty too, the fallback string depends on isHonourRain.
            if(TextUtils.isEmpty(tip)){
                tip = CacheUtil.newInstance(getContext()).get("honour_tip"+UserInfoManager.getInstance().getQzId());
            }
            if(!TextUtils.isEmpty(tip)){
                undoViewHold.tip.setText(tip);
            }else{
                undoViewHold.tip.setText(isHonourRain() ? getContext().getString(R.string.chat_extend_honour_rain):getContext().getString(R.string.im_honour));
            }
            //左边icon
            undoViewHold.icon.setImageResource(isHonourRain() ? R.drawable.honor_rain:R.drawable.honor_mark);
            // The local drawable set just above stays when the entity has no icon, so a reused
            // view does not show the last message's image.
            if(!TextUtils.isEmpty(appBusinessEntity.getIcon())){
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(appBusinessEntity.getIcon()), AvatarType.image, undoViewHold.icon);
            }
            // Each bind installs a fresh listener that captures this message and entity, replacing
            // the earlier one on the recycled frame.
            undoViewHold.viewFrame.setOnClickListener(new AntiFastClickListener() {

                @Override
                protected void onValidClick(View v) {
                    // The request starts only when onInterceptChildTouchEvent returns true.
                    if (onInterceptChildTouchEvent(yyMessage, true)) {
                        // The dialog appears after a 500 ms delay, and only for an
                        // MFragmentActivity context; every outcome below cancels or closes it.
                        final Runnable showDialog = new Runnable() {
                            @Override
                            public void run() {
                                if (getContext() instanceof MFragmentActivity) {
                                    ((MFragmentActivity) getContext()).showProgressDialog("");
                                }
                            }
                        };
                        v.postDelayed(showDialog, 500);
                        UserInfoApiManager.getAppAuthorizeInfo(getContext(), ESNConstants.HONOR_COIN, false, new ResultCallback<AppAuthorizeData>(){
                            @Override
                            public void onResult(int statusCode, AppAuthorizeData result) {
                                // Any status or response that fails ResultUtil's check ends the
                                // flow and only removes the dialog.
                                if (ResultUtil.checkStatusAndResponse(getContext(), statusCode, result)) {
                                    AppAuthorizeData.AppAuthorizeInfo data = result.getData();
                                    // Rain rows always use rain_detail; other rows use
                                    // detail_group when chat_type equals groupchat and detail_user
                                    // for any other chat type.
                                    String url = isHonourRain() ? data.getRain_detail() : ((yyMessage.getChat_type().equals("groupchat")) ? data.getDetail_group() : data.getDetail_user());
                                    String id = String.valueOf(UserInfoManager.getInstance().getQzId());
                                    // A final copy lets the anonymous callback below capture the
                                    // chosen URL.
                                    final String finalUrl = url;
                                    ESNApiHandler.getInstacne().getCode(id, new YYIMSimpleCallBack<YYEsnTokenResult>() {
                                        @Override
                                        public void onSuccess(YYEsnTokenResult data) {
                                            dismissProgressDialog(v, showDialog);
                                            // A response without data still opens the page,
                                            // passing an empty code.
                                            openHonourPage(finalUrl,appBusinessEntity.getFrom_id(), data.getData() != null ? data.getData().getCode() : "","");
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            // On error the dialog is cleared and no page is
                                            // opened.
                                            dismissProgressDialog(v, showDialog);
                                        }
                                    });
                                } else {
                                    dismissProgressDialog(v, showDialog);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            undoViewHold.content.setText("");
            undoViewHold.viewFrame.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * True only for the two rain ordinals; every other row type, including both red packet rows,
     * counts as not rain.
     */
    private boolean isHonourRain(){
        return getRowType() == MessageEnum.HONOUR_RAIN_LEFT_ENUM.ordinal() || getRowType() == MessageEnum.HONOUR_RAIN_RIGHT_ENUM.ordinal() ;
    }
    private void dismissProgressDialog(final View v, final Runnable showDialog){
        // Posted to the main handler because the getCode callbacks may come on another thread.
        ESNBaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Removing the pending runnable stops a dialog that has not appeared yet, for
                // example when the response arrives within the 500 ms delay.
                v.removeCallbacks(showDialog);
                if (getContext() instanceof MFragmentActivity) {
                    ((MFragmentActivity) getContext()).dismissProgressDialog();
                }
            }
        });
    }
    /**
     * Runs on the main handler and adds id and code as extra URL parameters before starting the
     * web browser.
     */
    private void openHonourPage(final String url,final String fromId, final String twoFaToken, final String rverCode){
        ESNBaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, fromId 7 and code abc give params id=7 and code=abc, which
                    // plusExtendUrlParam combines with url.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id", fromId);
                    params.put("code", twoFaToken);
                    // Any exception thrown while building the URL or starting the browser is
                    // caught, and nothing further happens.
                    RedirectHelper.startWebBrowser(getContext(), UrlUtils.plusExtendUrlParam(url, params), false);
                } catch (Exception e) {

                }
            }
        });
    }
}
