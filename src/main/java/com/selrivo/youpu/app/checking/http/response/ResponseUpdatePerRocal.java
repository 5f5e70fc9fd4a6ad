/*
 * Parses an update reply: flag and message come from the parsed mMessage, error.errormsg replaces
 * the message on a nonzero flag, and response.meg is stored for getMeg.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 设置判定位置的数据解析类
 */
public class ResponseUpdatePerRocal extends Data {
	private static final long serialVersionUID = 1L;

	public ResponseUpdatePerRocal(JSONObject data) {
		super(data);
		try {
			JSONObject json = new JSONObject(mMessage);
			int flag = json.optInt("flag", 0);
			String msg = json.optString("message", "");
			setFlag(flag);
			setResMessage(msg);
			if (flag != 0) {
				JSONObject errorJson = json.optJSONObject("error");
				if (null != errorJson) {
					msg = errorJson.optString("errormsg");
					setResMessage(msg);
				}
			}
			JSONObject responseJson = json.optJSONObject("response");
			if (null != responseJson) {
				// The meg field is declared below the constructor, but it has no initializer, so
				// it keeps this value. It becomes empty when the key is missing and stays null
				// without response.
				meg = responseJson.optString("meg", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @category 返回结果
	 */
	private String meg;

	public String getMeg() {
		return meg;
	}

	public void setMeg(String meg) {
		this.meg = meg;
	}

}
