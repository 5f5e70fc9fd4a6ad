/*
 * Builds a list of SignAddressBean from an address reply. After flag and message are stored from
 * the parsed mMessage, each response.actlist entry yields one bean holding its name and officeID.
 * A failure inside the try leaves dataList with the beans added so far.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.SignAddressBean;
import com.selrivo.youpu.app.checking.http.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignAddress extends Data {
    private static final long serialVersionUID = 1L;

    private ArrayList<SignAddressBean> dataList;

    public ResponseSignAddress(JSONObject data) {
        super(data);

        // Created before the try, so getDataList returns an empty list, not null, when the reply
        // has no response or parsing fails.
        dataList = new ArrayList<SignAddressBean>();

        try {
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);
            // A missing flag reads as 0 and keeps message; any other value prefers error.errormsg
            // when an error object is present.
            if(flag != 0){
                JSONObject errorJson = json.optJSONObject("error");
                if(null != errorJson){
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                JSONArray actlistArray = responseJson.getJSONArray("actlist");
                if(null != actlistArray){
                    for(int i=0; i<actlistArray.length(); i++){
                        JSONObject actlistJson = actlistArray.getJSONObject(i);
                        // A missing name or officeID becomes an empty string rather than skipping
                        // the entry, so the list keeps one bean per array element.
                        String name = actlistJson.optString("name", "");
                        String officeID = actlistJson.optString("officeID", "");

                        SignAddressBean bean = new SignAddressBean();
                        bean.setName(name);
                        bean.setOfficeId(officeID);
                        dataList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SignAddressBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<SignAddressBean> dataList) {
        this.dataList = dataList;
    }

}
