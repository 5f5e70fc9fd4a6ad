/*
 * Parses an image upload reply into a status flag, a message and a link URL. The flag and message
 * come from the top level; a nonzero flag swaps the message for error.errormsg when an error
 * object exists, and the link comes from response.link.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.http.Data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResponseUploadImage.java<p>
 * Description: 上传图片返回信息<p>
 */
public class ResponseUploadImage extends Data {

    private static final long serialVersionUID = 1L;
    private String linkurl;

    public ResponseUploadImage(JSONObject message) {
        super(message);
        try {
            JSONObject msg = new JSONObject(mMessage);
            int flag = msg.optInt("flag", 0);
            String resMessage = msg.optString("message", "");
            setFlag(flag);
            setResMessage(resMessage);
            if (flag != 0) {
                JSONObject errorObj = msg.optJSONObject("error");
                if (errorObj != null) {
                    String errormsg = errorObj.optString("errormsg");
                    setResMessage(errormsg);
                }
            }
            JSONObject response = msg.optJSONObject("response");
            if (response != null) {
                // Stays null when the reply has no response object.
                linkurl = response.optString("link", "");
            }
        }catch (JSONException e){
            // A parse failure is only logged, and any field not yet set keeps its default.
            e.printStackTrace();
        }
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }
}
