/*
 * Converts a location list reply into CheckingSelectLocationBean objects. After the shared flag
 * and message handling, each response.list entry gives a name, an address and coordinates. The
 * Longitude and Latitude strings are parsed to doubles. dataList is filled in array order, and
 * getDataList returns it as is.
 */
package com.selrivo.youpu.app.checking.http.response;

import com.selrivo.youpu.app.checking.bean.CheckingSelectLocationBean;
import com.selrivo.youpu.app.checking.http.Data;
import com.galnovex.email.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseSignFlag extends Data {

    private static final long serialVersionUID = 1L;

    private ArrayList<CheckingSelectLocationBean> dataList;

    public ResponseSignFlag(JSONObject data) {
        super(data);
        // Allocated before parsing, so an early JSONException still leaves an empty list rather
        // than null.
        dataList = new ArrayList<CheckingSelectLocationBean>();
        try {
            JSONObject json = new JSONObject(mMessage);
            int flag = json.optInt("flag", 0);
            String msg = json.optString("message", "");
            setFlag(flag);
            setResMessage(msg);
            if(flag != 0){
                JSONObject errorJson = json.optJSONObject("error");
                if(null != errorJson){
                    msg = errorJson.optString("errormsg");
                    setResMessage(msg);
                }
            }
            JSONObject responseJson = json.optJSONObject("response");
            if(null != responseJson){
                // Throws JSONException into the catch when list is absent, which leaves dataList
                // empty.
                JSONArray listArray = responseJson.getJSONArray("list");
                if(null != listArray){
                    for(int i=0; i<listArray.length(); i++){
                        JSONObject actlistJson = listArray.getJSONObject(i);
                        String name = actlistJson.optString("name", "");
                        // The coordinate keys are capitalised, unlike the other keys read here.
                        String longitude = actlistJson.optString("Longitude", "");
                        String latitude = actlistJson.optString("Latitude", "");
                        String address = actlistJson.optString("address", "");

                        // An absent or empty coordinate stays 0, and text such as "31.5" becomes
                        // 31.5. Non-numeric text throws NumberFormatException, which the
                        // JSONException catch does not handle, so it leaves the constructor.
                        double lat = 0;
                        if(!StringUtils.isNullOrEmpty(latitude)){
                            lat = Double.parseDouble(latitude);
                        }

                        double lon = 0;
                        if(!StringUtils.isNullOrEmpty(longitude)){
                            lon = Double.parseDouble(longitude);
                        }

                        CheckingSelectLocationBean bean = new CheckingSelectLocationBean();
                        bean.setName(name);
                        bean.setLatitude(lat);
                        bean.setLongitude(lon);
                        bean.setAddress(address);

                        // Beans added earlier stay in the list if a later entry throws.
                        dataList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CheckingSelectLocationBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<CheckingSelectLocationBean> dataList) {
        this.dataList = dataList;
    }
}
