/*
 * Binds a location message to a row whose view and holder were made by a left or right subclass.
 * It loads a static map image for the message's coordinates into the holder and shows the address
 * text. A tap, when the interceptor allows it, builds a bundle and dispatches a show-map action,
 * then starts the returned intent from the row's context. A long tap may open the message
 * operations dialog.
 */
package com.galnovex.sns.im.adapter.chat.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：地址卡片消息cell基类
 * <p>
 */

public abstract class LocationMessageRow extends BaseMessageRow {

    /**
     * Built once from the constructor's context and reused on every bind to load the map image.
     */
    private AvatarManager avatarManager;

    public LocationMessageRow(Context context, ChatAdapterOpertionListener operationImp) {
        super(context,operationImp);
        this.avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        // A view whose tag is not a LocationRowViewHolder is returned unchanged.
        Object holder = convertView.getTag();
        if (holder instanceof LocationRowViewHolder) {
            final LocationRowViewHolder holderReal = (LocationRowViewHolder) holder;
            setCanShare(true, holderReal);

            holderReal.locationImage.setVisibility(View.VISIBLE);
            // Longitude comes first, e.g. 116.4 and 39.9 give "116.4,39.9". The same string is
            // used as the marker, the map center and the label position.
            String loc = yyMessage.getChatContent().getLongitude() + ","
                    + yyMessage.getChatContent().getLatitude();
            final String address = yyMessage.getChatContent().getAddress();
            // The label keeps at most the first 15 characters of the address, and a null or empty
            // address gives an empty label. The map key is appended last.
            String url = "http://restapi.amap.com/v3/staticmap?markers=mid,0xFF0000,A:"
                    + loc
                    + "&location="
                    + loc
                    + "&size=400*340&labels="
                    + Uri.encode(TextUtils.isEmpty(address)?"" : address.length() > 15 ? address.substring(0, 15)
                            : address) + ",1,1,14,0xFF0000,0xffffff:" + loc
                    + "&zoom="
                    + yyMessage.getChatContent().getZoom() + "&key="
                    + ESNUrlConstants.AMAP_WEB_KEY;
            // Views are recycled, so every bind requests the image again for the current message.
            avatarManager.loadAvatarOnRoute(new ImageLoadEntity(url),
                    AvatarType.image, holderReal.locationImage);
            holderReal.viewFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap goes on only when onInterceptChildTouchEvent returns true for this
                    // message as a normal click.
                    if(onInterceptChildTouchEvent(yyMessage, true))
                    {
                        Bundle b = new Bundle();
                        // With ISYINGXIAO set, only latitude and longitude go in, as strings.
                        // Otherwise a JSON string under "content" carries the address,
                        // coordinates, zoom, a fixed mapType of 1, isShowFoot true and the
                        // sub-address.
                        if (ESNUrlConstants.ISYINGXIAO) {
                            b.putString("ourLatitude", String.valueOf(yyMessage.getChatContent().getLatitude()));
                            b.putString("ourLongitude", String.valueOf(yyMessage.getChatContent().getLongitude()));
                        } else {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("addrstr", yyMessage.getChatContent().getAddress());
                                data.put("latitude", yyMessage.getChatContent().getLatitude());
                                data.put("longitude", yyMessage.getChatContent().getLongitude());
                                data.put("zoom", yyMessage.getChatContent().getZoom());
                                data.put("mapType", 1);
                                data.put("isShowFoot", true);
                                data.put("subAddress", yyMessage.getChatContent().getSubAddress());
                            } catch (JSONException e) {
                            }
                            b.putString("content", data.toString());
                        }
                        // The dispatcher hands an intent back through onJump, and the row starts
                        // it from its own context.
                        DispatchManager.getInstance().dispatchEvent(DispatchAction.SHOW_MAP, getContext(), b,
                                new IJumpCallBack() {
                                    @Override
                                    public void onJump(Intent intent) {
                                        getContext().startActivity(intent);
                                    }
                                });
                    }
                }
            });

            holderReal.viewFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    // Whether the long click is consumed depends only on isBlockTouchEvent,
                    // whether or not the dialog was shown.
                    return isBlockTouchEvent(yyMessage);
                }
            });

            // The address is set on every bind, so a recycled row does not keep a previous
            // message's address.
            holderReal.locationAddress.setText(yyMessage.getChatContent().getAddress());
            holderReal.locationAddress.setVisibility(View.VISIBLE);

        }
        return convertView;
    }

}
