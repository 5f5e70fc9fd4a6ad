/*
 * Converts a province list into BankInfo entries with a display name and province number,
 * reporting an error when the array is null or empty. The display name gets a suffix that depends
 * on whether the name is one of four listed municipalities.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.request.JsonArrayCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankProvinceHelper extends JsonArrayCallback<ArrayList<BankInfo>> {

    @Override
    protected void handleResponse(JSONArray array) {
        if (array == null || array.length() <= 0) {
            notifyError("Response error msg: ", "response is null!");
        } else {
            RPLogger.log("BankProvince", array.toString());
            ArrayList<BankInfo> provinceList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BankInfo bankInfo = new BankInfo();
                JSONObject object = array.optJSONObject(i);
                if (!TextUtils.isEmpty(object.optString("pname"))) {
                    String province = object.optString("pname");
                    // The four names listed here take the city suffix 市 and every other name takes
                    // 省, so "上海" becomes "上海市" and "广东" becomes "广东省".
                    if (province.equals("北京") || province.equals("天津") || province.equals("上海") || province
                            .equals("重庆")) {
                        bankInfo.province = province + "市";
                    } else {
                        bankInfo.province = province + "省";
                    }
                }
                // pno is copied only when non-empty; an element missing both keys still adds a
                // blank BankInfo, keeping one list item per array element.
                if (!TextUtils.isEmpty(object.optString("pno"))) {
                    bankInfo.provinceNo = object.optString("pno");
                }
                provinceList.add(bankInfo);
            }
            notifySuccess(provinceList);
        }
    }
}
