/*
 * Converts the branch list returned for a city into BankInfo entries holding branch name and code.
 * It reports an error instead when the array is null or empty.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.request.JsonArrayCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankBranchHelper extends JsonArrayCallback<ArrayList<BankInfo>> {

    @Override
    protected void handleResponse(JSONArray array) {
        if (array == null || array.length() <= 0) {
            // On an empty result only notifyError is called; its message tells the user to choose
            // the branch office of the higher-level city.
            notifyError("Error", "没有查询到该城市的营业网点，建议您选择上一级城市分行营业部。");
        }else{
            RPLogger.log("BankBranchHelper", array.toString());
            ArrayList<BankInfo> branchList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BankInfo bankInfo = new BankInfo();
                JSONObject object = array.optJSONObject(i);
                // An entry without sbname is still added, as a BankInfo with no branch fields set,
                // so the list has one item per array element.
                if (!TextUtils.isEmpty(object.optString("sbname"))) {
                    bankInfo.branchName = object.optString("sbname");
                    bankInfo.branchCode = object.optString("sbno");
                }
                branchList.add(bankInfo);
            }
            notifySuccess(branchList);
        }
    }
}
