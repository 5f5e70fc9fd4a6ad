/*
 * Renders a location entry inside a merged message as a static map image plus address text, and
 * opens a map page when tapped. getView inflates the layout once and stores a
 * LocationCombineHolder as the view tag. bindView reads that tag back, builds the map image URL
 * from the message's coordinates, zoom and address, hands it to the row's AvatarManager, and
 * installs the click handler. A tap sends the location through DispatchManager under SHOW_MAP and
 * starts the Intent handed back.
 */
package com.galnovex.sns.im.adapter.combine.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.message.YYCombineMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址
 * 
 */
public class LocationCombineRow extends BaseCombineRow {
    

    /**
     * Built once per row object and reused for every bind, so each map image load goes through the
     * same manager configuration.
     */
    private final AvatarManager avatarManager;

    public LocationCombineRow(Context context) {
        super(context);
        
        avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a fresh view gets inflated and tagged; a recycled convertView keeps the holder it
        // was given earlier, and bindView depends on that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_location_item, parent, false);
            convertView.setTag(new LocationCombineHolder(convertView));
        }

        return convertView;
    }

    @Override
    public View bindView(View view, final YYCombineMessage yyMessage) {
        Object holder = view.getTag();
        // A view whose tag is not this holder is returned untouched. With null message content
        // nothing is rebound either, so a recycled view keeps its previous image, text and click
        // handler.
        if (holder instanceof LocationCombineHolder) {
            LocationCombineHolder viewHolder = (LocationCombineHolder) holder;
            
            if(yyMessage.getMessageContent() != null){
                // Longitude comes first, then latitude: longitude 116.4 and latitude 39.9 give
                // "116.4,39.9", which is used for the marker, the map center and the label
                // position.
                String position = yyMessage.getMessageContent().getLongitude() +"," +yyMessage.getMessageContent().getLatitude();

                String labelName = yyMessage.getMessageContent().getAddress();
                // Only the map label is cut to its first 15 characters; the text view below still
                // shows the full address. A null address becomes an empty encoded label.
                if(!TextUtils.isEmpty(labelName) && labelName.length()>15){
                    labelName = labelName.substring(0, 15);
                }
                String imageUrl = "http://restapi.amap.com/v3/staticmap?markers=mid,0xFF0000,A:"+position+"&location="+position+"&size=400*340&labels="+Uri.encode(labelName == null ? "" : labelName)
                        +",1,1,14,0xFF0000,0xffffff:"+position+"&zoom="+yyMessage.getMessageContent().getZoom()+"&key="+ESNUrlConstants.AMAP_WEB_KEY;
                
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(imageUrl), AvatarType.image, viewHolder.image);
                viewHolder.locationDesc.setText(yyMessage.getMessageContent().getAddress());
                
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // With ISYINGXIAO set, only the two coordinates are passed, as strings.
                        // Otherwise the whole location, including zoom and sub-address, goes as
                        // one JSON string under "content".
                        if(ESNUrlConstants.ISYINGXIAO){
                            bundle.putString("ourLatitude", String.valueOf(yyMessage.getMessageContent().getLatitude()));
                            bundle.putString("ourLongitude", String.valueOf(yyMessage.getMessageContent().getLongitude()));
                        }else{
                            JSONObject content = new JSONObject();
                            try {
                                content.put("addrstr", yyMessage.getMessageContent().getAddress());
                                content.put("latitude", yyMessage.getMessageContent().getLatitude());
                                content.put("longitude", yyMessage.getMessageContent().getLongitude());
                                content.put("zoom", yyMessage.getMessageContent().getZoom());
                                content.put("mapType", 1);
                                content.put("isShowFoot", true);
                                content.put("subAddress", yyMessage.getMessageContent().getSubAddress());
                            } catch (JSONException e) {
                            }
                            bundle.putString("content", content.toString());
                        }
                        
                        // Starting the activity is left to the callback, which receives the Intent
                        // chosen for SHOW_MAP and launches it from this row's context.
                        DispatchManager.getInstance().dispatchEvent(DispatchAction.SHOW_MAP, getContext(), bundle, new IJumpCallBack() {
                            
                            @Override
                            public void onJump(Intent intent) {
                                getContext().startActivity(intent);
                            }
                        });
                    }
                });
            }
        }

        return view;
    }

    @Override
    public int getRowType() {
        
        // The reported type is the position of LOCATION in CombineMessageEnum, so reordering that
        // enum changes this value.
        return CombineMessageEnum.LOCATION.ordinal();
    }
    
}
