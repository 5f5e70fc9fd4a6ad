/*
 * Sends one HTTP request to the sign service on a background thread and hands the response text
 * back on the main thread. The URL is the base URL followed by the interface and method path
 * segments, with GET parameters added as a query string. For POST, bodyParams is sent as a
 * form-encoded body. createAndExecute first fetches an access token, builds the Authorization
 * header from it and only then starts the task, since the background request reads that header.
 * The response body, or a fixed JSON error string, goes to the listener together with the request
 * method.
 */
package com.selrivo.youpu.app.diworkchecking.http;

import android.os.AsyncTask;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.ExtraTokenBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 描述：异步加载签到相关数据
 */
public class SignAsync extends AsyncTask {

    /**
     * Default only; the constructor always overwrites it with the given value.
     */
    private String httpMethod = "GET";

    private SignResultListener resultListener;

    /**
     * 请求Interface（eg:signConfig,workShift.....)
     */
    private RequestInterface requestInterface;

    /**
     * 请求接口下对应的请求Method（eg:getQuickWorkShift,signIn....)
     */
    private RequestMethod requestMethod;

    /**
     * 携带参数，GET请求使用
     */
    private Map<String, String> params;
    /**
     * POST请求携带参数
     */
    private Map<String, String> bodyParams;
    /**
     * 获取Token，传递请求头，所有请求都需要设置
     */
    private String authorization; //请求头

    @Override
    protected Object doInBackground(Object[] params) {
        // The array is passed through, but executeRequest builds the request from the params and
        // bodyParams fields, not from this argument.
        return executeRequest((Map<String, String>[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((String) o);
    }

    /**
     * Protected, so tasks come from createAndExecute or from subclasses.
     */
    protected SignAsync(String httpMethod, RequestInterface requestInterface, RequestMethod requestMethod,
                        Map<String, String> params, Map<String, String>bodyParams, SignResultListener resultListener) {
        this.requestInterface = requestInterface;
        this.requestMethod = requestMethod;
        this.params = params;
        this.bodyParams = bodyParams;
        this.httpMethod = httpMethod;
        this.resultListener = resultListener;
    }

    /**
     * 创建签到Task
     * @param httpMethod  "GET"/"POST"
     * @param requestInterface 请求Interface（eg:signConfig,workShift.....)
     * @param requestMethod 请求Method（eg:getQuickWorkShift,signIn....)
     * @param params  GET请求携带的参数
     * @param bodyParams POST请求携带参数
     * @param resultListener 获取到结果回调接口
     * @return SignAsync
     */
    @Deprecated
    public static SignAsync createAndExecute(String httpMethod, RequestInterface requestInterface, final RequestMethod requestMethod,
                                             final Map<String, String> params, final Map<String, String>bodyParams, SignResultListener resultListener) {
        // The task is returned before it runs; if the token status check fails or the token is
        // null, it is never executed and the listener is never called.
        final SignAsync task = new SignAsync(httpMethod, requestInterface, requestMethod, params, bodyParams, resultListener);
        UserInfoApiManager.getYhtAccessToken(false, new ResultCallback<ExtraTokenBean.ExtraToken>() {

            @Override
            public void onResult(int status, ExtraTokenBean.ExtraToken result) {
                if (ResultUtil.checkStatus(ESNBaseApplication.getContext(), status, true)) {
                    if (result == null) return; // 空指针处理
                    // Header form is "Bearer " plus the token, an underscore, and the tenant id.
                    task.authorization = "Bearer " + result.getYhtAccessToken() + "_" + result.getTenantId();
                    task.execute(new Map[]{params});
                }
            }});

        return task;
    }

    /**
     * 执行请求，获取http返回结果
     */
    protected String executeRequest(Map<String, String>... params) {
        try {

            // For example, WORK_SHIFT with GET_WORK_SHIFT gives the base URL followed by
            // "workShift/getWorkShift".
            StringBuffer strbuf = new StringBuffer(getBaseUrl());
            strbuf.append(requestInterface.getValue()).append("/").append(requestMethod.getValue());

            // Values are UTF-8 URL-encoded but keys are not; for {a: "x y"} the query becomes
            // "?a=x+y&clientV=" plus the version code, with the trailing "&" removed first.
            // clientV is added only when there are parameters.
            if (this.params!=null && this.params.size()>0){
                strbuf.append("?");
                for (Map.Entry<String, String> p : this.params.entrySet()) {
                    strbuf.append(p.getKey()).append("=").append(URLEncoder.encode(p.getValue(), "UTF-8")).append("&");
                }
                strbuf.delete(strbuf.length()-1,strbuf.length());
                strbuf.append("&clientV=").append(ESNConstants.VERCODE);
            }

            MLog.i("NetUtil", strbuf.toString());

            URL url = new URL(strbuf.toString());

            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            // The Authorization header is set for both methods.
            con.setRequestProperty("Authorization", authorization);

            // Any method string other than exactly "GET" is sent as POST.
            if ("GET".equals(httpMethod)) {
                con.setRequestMethod("GET");
                con.connect();
            } else { //POST方法
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                StringBuffer stringBuffer = new StringBuffer();
                // For {k: "v", n: "1"} the body becomes "k=v&n=1", in the map's iteration order;
                // an empty map gives an empty body.
                for (Map.Entry<String, String> p : this.bodyParams.entrySet()) {
                    stringBuffer.append(p.getKey()).append("=").append(URLEncoder.encode(p.getValue(), "UTF-8")).append("&");
                }
                String string = stringBuffer.toString();
                String param = string.isEmpty() ? string : string.substring(0, string.length()-1);
                // Uses the platform default charset; the encoded values are ASCII text.
                byte[] data = param.getBytes();
                con.getOutputStream().write(data);
            }

            // For POST this is the call that completes the exchange and reads the status.
            int responseCode = con.getResponseCode();
            // Any status other than 200 yields the same error JSON as an exception, so the
            // listener cannot tell the two apart.
            if (responseCode != 200) {
                return "{\"code\": 400 ,\"msg\":\"请求异常\" }";
            }

            InputStream is = con.getInputStream();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuilder buffer = new StringBuilder();
                String line = "";

                // readLine drops line breaks, so a body of several lines is joined with no
                // separator.
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                }

                return buffer.toString();
            } finally {
                // Runs even if reading throws; that exception then reaches the outer catch.
                is.close();
                con.disconnect();
            }

        } catch (Exception e) {
            MLog.i("NetUtil", "Exception:" + e.toString());
            e.printStackTrace();
            return "{\"code\": 400 ,\"msg\":\"请求异常\" }";
        }
    }

    /**
     * Passing the method lets one listener tell several different requests apart.
     */
    protected void handleResult(String result) {
        MLog.i("NetUtil", result);
        super.onPostExecute(result);
        if (resultListener != null) {
            resultListener.onSignResult(requestMethod, result);
        }
    }

    /**
     * One particular space id is sent to a separate sign service address; every other space uses
     * the configured constant.
     */
    public static String getBaseUrl(){
        //特定空间使用单独的签到服务地址
        if (UserInfoManager.getInstance().getQzId()== 86114){
            return "http://203.0.113.10/signin/";
        }else {
            return ESNConstants.URL_DIWORK_SIGN;
        }
    }

    /**
     * Each value is the first path segment after the base URL.
     */
    public enum RequestInterface {

        ATTENDAPPRPT("apprpt"),
        ATTENTANCE("attentance"),
        INDEX("index"),
        SIGN_CONFIG("signConfig"),
        NOTICE_CONFIG("noticeConfig"),//提醒设置
        WORK_SHIFT("workShift"),
        QUIC_SIGN_SPACE("quickSignSpace");//用于QuicSign中的请求

        private String value;

        RequestInterface(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each value is the second path segment; NOTIFICATION and QUIC_SIGN_SPACE_SET share "set", so
     * the interface segment tells those requests apart while the listener still receives distinct
     * constants.
     */
    public enum RequestMethod {

        SIGN_IN("signIn"),
        ENCRYPT_SIGN_IN("encryptSignIn"), //加密签到

        WEB_LOGIN("webLogin"), //web登录

        RECORDS("records"),
        USER_INFO("getUserInfo"),
        GET_WORK_SHIFT("getWorkShift"),
        MY_WORK_SHIFT("myWorkShift"), //获取当前用户排班
        NOTIFICATION("set"),
        MARK_VISIT_INDEX_STATISTICS("markVisitIndexStatistics"),
        GET_DIWORK_SIGN_REMIND_TIME("get50"), //获取DiWork签到提醒时间
        SET_DIWORK_SIGN_REMIND_TIME("set50"), //设置DiWork签到提醒时间
        //以下为QuicSign空间module
        QUIC_SIGN_SPACE_GET("get"),
        QUIC_SIGN_SPACE_SET("set"),
        QUIC_SIGN_SPACE_QUICKSIGN("quickSign"), //点我签到
        GET_QUICK_WORKSHIFT("getQuickWorkShift"); //获取排班接口

        private String value;

        RequestMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Deprecated
    public interface SignResultListener {
        public void onSignResult(RequestMethod method, String result);
    }

}
