/*
 * Converts a city list into BankInfo entries carrying city name and city number, reporting an
 * error when the array is null or empty. Each array element yields exactly one entry.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.request.JsonArrayCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCityHelper extends JsonArrayCallback<ArrayList<BankInfo>> {
    @Override
    protected void handleResponse(JSONArray array) {
        if (array == null || array.length() <= 0) {
            notifyError("Response error msg: ", "response is null!");
        } else {
            RPLogger.log("BankCity", array.toString());
            ArrayList<BankInfo> cityList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BankInfo bankInfo = new BankInfo();
                JSONObject object = array.optJSONObject(i);
                if (!TextUtils.isEmpty(object.optString("cname"))) {
                    // The city suffix is appended here, so cname "杭州" is stored as "杭州市"; an empty
                    // cname leaves city unset with no suffix.
                    bankInfo.city = object.optString("cname") + "市";
                }
                // Each field is set only when non-empty, so an element lacking both still adds a
                // blank BankInfo and keeps list positions aligned with the array.
                if (!TextUtils.isEmpty(object.optString("cno"))) {
                    bankInfo.cityNo = object.optString("cno");
                }
                cityList.add(bankInfo);
            }

            notifySuccess(cityList);
        }
    }
}
