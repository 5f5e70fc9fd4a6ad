/*
 * Lets the page pick a location on a map screen and returns the chosen place. handle reads the
 * integer "radius" from "parameters". startMapChoose opens MapChooseActivity with that radius and
 * a fixed mode, using request code 0x10. onActivityResult turns the returned extras into a
 * MapData, wraps it in a Jmodel and sends it through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.map.MapChooseActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.MapData;

import org.json.JSONObject;

public class MapChooseHandler extends JsBridgeHandler {
	public MapChooseHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(WebBrowserFragment activity, JSONObject jsonObject) {
		JSONObject parameterJson = jsonObject.optJSONObject("parameters");
		// optInt yields 0 when "radius" is missing or not a number.
		int radius = parameterJson.optInt("radius");
		startMapChoose(activity,callback,radius);
	}

	private void startMapChoose(WebBrowserFragment activity,WVJBWebViewClient.WVJBResponseCallback callback,int  radius) {
		Intent intent = new Intent();
		intent.setClass(activity.getActivity(), MapChooseActivity.class);
		intent.putExtra("option_mode", 65536);
		intent.putExtra("option_radius", radius);
		activity.startActivityForResult(intent, 0x10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x10) {
			// With no returned intent, nothing is sent and the page gets no answer.
			if (data != null) {
				String addr = data.getStringExtra("addrstr");
				// Missing extras fall back to 0.0 for both coordinates and to 1 for zoom; addr
				// stays null if absent.
				double latitude = data.getDoubleExtra("latitude", 0.0d);
				double longitude = data.getDoubleExtra("longitude", 0.0d);
				int zoom = data.getIntExtra("zoom", 1);

				MapData mapData = new MapData();
				mapData.setAddrstr(addr);
				mapData.setLatitude(latitude);
				mapData.setLongitude(longitude);
				mapData.setZoom(zoom);
				Jmodel jmodel = new Jmodel();
				jmodel.setData(mapData);
				callback.callback(GsonUtils.toJson(jmodel));
			}
		}
	}

	@Override
	public void execute2() {}
}
