/*
 * Shows favorites that hold a shared location as a row with a static map image, a
 * keyword-highlighted address and a tap that opens a map. createView inflates the row and tags it
 * with a LocationViewHolder. bindView resets the row first. When message content exists, it builds
 * a static-map image URL from the longitude, latitude, zoom and a shortened address, and loads it
 * through the adapter's AvatarManager. The click listener packs the location into a Bundle whose
 * shape depends on ESNUrlConstants.ISYINGXIAO and hands it to DispatchManager, whose callback
 * starts the returned Intent.
 */
package com.selrivo.youpu.fav.adapter.location;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.util.common.YMStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFavoriteAdapter extends BaseFavoriteRowAdapter {

    /**
     * Shared by all rows to load the map image into each row's ImageView.
     */
    private final AvatarManager avatarManager;

    public LocationFavoriteAdapter(Context context) {
        super(context);
        this.avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_location_item, parent, false);
            convertView.setTag(new LocationViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void bindView(View view, final YYFavoriteList.Favorite favorite) {
        Object obj = view.getTag();
        if (obj instanceof LocationViewHolder) {
            LocationViewHolder holder = (LocationViewHolder) obj;
            final YYFavoriteExtra favoriteExtra = favorite.getFavoriteExtra();
            // The placeholder, empty address and no click action are set first, so a recycled row
            // with no extra or message content does not keep the previous row's map, address or tap.
            holder.location.setImageResource(R.drawable.icon_default_image);
            holder.locationDesc.setText("");
            holder.container.setOnClickListener(null);
            if (favorite.getFavoriteExtra() != null
                    && favoriteExtra.getMessageContent() != null) {
                // Coordinates are joined as longitude then latitude. For example, 116.4 and 39.9
                // give "116.4,39.9", and the same string serves as both the marker position and
                // the map centre.
                String loc = favoriteExtra.getMessageContent().getLongitude() + "," + favoriteExtra.getMessageContent().getLatitude();
                String addr = favoriteExtra.getMessageContent().getAddress();
                // Only the map label is cut to its first 15 characters: a 20-character address
                // keeps characters 0 to 14. The text view below still gets the full address.
                if (!TextUtils.isEmpty(addr) && addr.length() > 15) {
                    addr = addr.substring(0, 15);
                }
                String centerPoint = loc;
                String zoom = "" + favoriteExtra.getMessageContent().getZoom();
                // The label is URI-encoded, a null address becomes an empty label, and the key
                // comes from ESNUrlConstants.
                String url = "http://restapi.amap.com/v3/staticmap?markers=mid,0xFF0000,A:"+loc+"&location="+centerPoint+"&size=400*340&labels="+Uri.encode(addr == null ? "" : addr)+",1,1,14,0xFF0000,0xffffff:"+centerPoint+"&zoom=" + zoom +"&key="+ ESNUrlConstants.AMAP_WEB_KEY;
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(url), AvatarType.image, holder.location);
                // The full address, not the shortened label, is shown and highlighted with the
                // keyword.
                holder.locationDesc.setText(YMStringUtils.initStyle(favoriteExtra.getMessageContent().getAddress(), keyword, getContext().getResources().getColor(R.color.blue_normal)));


                //View 的点击事件
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Values are read at tap time from the favoriteExtra captured when this
                        // listener was set.
                        Bundle bundle = new Bundle();
                        // With ISYINGXIAO set, only latitude and longitude go into the bundle, as
                        // strings. Otherwise a JSON object with address, coordinates, zoom,
                        // sub-address and fixed map flags is stored under "content".
                        if (ESNUrlConstants.ISYINGXIAO) {
                            bundle.putString("ourLatitude", String.valueOf(favoriteExtra.getMessageContent().getLatitude()));//纬度
                            bundle.putString("ourLongitude", String.valueOf(favoriteExtra.getMessageContent().getLongitude()));//经度
                        } else {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("addrstr",favoriteExtra.getMessageContent().getAddress());
                                jsonObject.put("latitude", favoriteExtra.getMessageContent().getLatitude());
                                jsonObject.put("longitude", favoriteExtra.getMessageContent().getLongitude());
                                jsonObject.put("zoom", favoriteExtra.getMessageContent().getZoom());
                                jsonObject.put("mapType",1);
                                jsonObject.put("isShowFoot",true);
                                jsonObject.put("subAddress",favoriteExtra.getMessageContent().getSubAddress());
                            } catch (JSONException e) {

                            }
                            bundle.putString("content",jsonObject.toString());
                        }
                        // The dispatcher builds the map Intent, and the callback starts it from
                        // the adapter's context.
                        DispatchManager.getInstance().dispatchEvent(DispatchAction.SHOW_MAP, getContext(), bundle,
                                new IJumpCallBack() {

                                    @Override
                                    public void onJump(Intent intent) {
                                        getContext().startActivity(intent);
                                    }

                                });
                    }
                });
            }
        }
    }
}
