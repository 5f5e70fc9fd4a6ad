/*
 * Wraps four group and company server calls as static methods that return at once and report back
 * only through the caller's ExecCallback. Each method puts string form fields in a map, pairs it
 * with a UrlConsts address in an HttpParam, and starts an async request through HttpManager. An
 * anonymous IHttpNewCallback passes each request event to ResultUtil with the same callback:
 * onStartRequest to notifyPreExecute, onError to notifyHttpError, and onSuccess to
 * notifyEmptyResult for a null result or otherwise to Gson parsing and then notifyResult. The
 * class keeps no state between calls.
 */
package com.selrivo.youpu.reg;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.CreateCompanyResultData;
import com.galnovex.chaoke.base.esn.vo.DiworkCompanyData;
import com.galnovex.chaoke.base.esn.vo.DiworkGroupAdminData;
import com.galnovex.chaoke.base.esn.vo.GroupInfoData;
import com.galnovex.netlibrary.HttpParam;

import java.util.HashMap;
import java.util.Map;

public class DiworkGroupApi {

    /**
     * 创建圈组接口
     * @param name 圈组名称
     * @param callback 回调
     */
    public static void createGroup(final String name, final ExecCallback<GroupInfoData> callback) {
        // The map keys are the form field names the server reads, so renaming one changes the
        // request rather than just the code.
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        HttpParam param = new HttpParam(UrlConsts.DIWORK_GROUP_CREATE, map, null);
        HttpManager.doPostAsync(param, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                // A null HttpResult is sent down its own notify path rather than being passed to
                // Gson, so the caller still hears back when nothing came in.
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    // The anonymous TypeToken subclass carries the full target type past erasure;
                    // getType() tells Gson which class to build from the response text.
                    BaseRespBean<GroupInfoData> bean = GsonUtils.toObject(result.getResult(), new TypeToken<GroupInfoData>() {
                    }.getType());
                    ResultUtil.notifyResult(bean, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                // Fires before the request goes out, which lets the caller show progress before
                // any success or error event.
                ResultUtil.notifyPreExecute(callback);
            }
        });
    }

    /**
     * 创建企业接口
     * @param companyName 公司名称
     * @param industry 行业
     * @param size 公司规模
     * @param area 地区
     * @param callback 回调
     */
    public static void createCompany(final String companyName,String industry,String size,String area, final ExecCallback<CreateCompanyResultData> callback) {
        // Unlike the other calls, this one also sends the current access token as a form field.
        Map<String, String> map = new HashMap<>();
        map.put("companyName", companyName);
        map.put("diwork_industry",industry);
        map.put("diwork_size",size);
        map.put("diwork_area",area);
        // The token is read from UserInfoManager when the method runs, so a token refreshed after
        // this call is not picked up by the request.
        map.put("token",UserInfoManager.getInstance().getAccessToken());
        // shortName is sent with the same value as companyName, so for example "Acme Ltd" goes out
        // as both the full name and the short name.
        map.put("shortName",companyName);
        HttpParam param = new HttpParam(UrlConsts.CREATE_COMPANY_URL, map, null);
        HttpManager.doPostAsync(param, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    BaseRespBean<CreateCompanyResultData> bean = GsonUtils.toObject(result.getResult(), new TypeToken<CreateCompanyResultData>() {
                    }.getType());
                    ResultUtil.notifyResult(bean, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }
        });
    }

    /**
     * 圈组升级为企业组
     * @param groupId 圈组ID
     * @param name 企业名称
     * @param industry 行业
     * @param size 规模
     * @param area 地区
     * @param callback 回调
     */
    public static void upgradeGroup(String groupId,String name,String industry,String size, String area,final ExecCallback<DiworkCompanyData> callback) {
        // Turns an existing group, named by its ID, into a company; each field key carries the
        // diwork_ prefix.
        Map<String, String> map = new HashMap<>();
        map.put("diwork_qz_id", groupId);
        map.put("diwork_name", name);
        map.put("diwork_industry", industry);
        map.put("diwork_size", size);
        map.put("diwork_area", area);
        HttpParam param = new HttpParam(UrlConsts.DIWORK_GROUP_UPGRADE, map, null);

        HttpManager.doPostAsync(param, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    BaseRespBean<DiworkCompanyData> bean = GsonUtils.toObject(result.getResult(), new TypeToken<DiworkCompanyData>() {
                    }.getType());
                    ResultUtil.notifyResult(bean, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }
        });
    }

    /**
     * 获取圈组所有管理员接口
     * @param qzId 圈组ID
     * @param callback 回调
     */
    public static void getGroupAdminList(final String qzId, final ExecCallback<DiworkGroupAdminData> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("qz_id", qzId);
        HttpParam param = new HttpParam(UrlConsts.GET_DIWORK_GROUP_ADMINLIST, map, null);
        // This is the only GET, and the only call using CACHE_AND_NET rather than ONLY_NET, so the
        // cache policy can affect what onSuccess receives.
        HttpManager.doGetAsync(param, HttpManager.RequestPolicy.CACHE_AND_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (result == null) {
                    ResultUtil.notifyEmptyResult(callback);
                } else {
                    // Parses straight into DiworkGroupAdminData, not into a BaseRespBean as the
                    // other three methods do.
                    DiworkGroupAdminData grouplist = GsonUtils.toObject(result.getResult(),
                            new TypeToken<DiworkGroupAdminData>() {
                            }.getType());
                    ResultUtil.notifyResult(grouplist, callback);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                ResultUtil.notifyHttpError(result, callback);
            }

            @Override
            public void onStartRequest() {
                ResultUtil.notifyPreExecute(callback);
            }
        });
    }
}
