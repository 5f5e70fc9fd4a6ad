/*
 * Sends app HTTP requests through HttpManager2 on a shared thread pool or on the caller's thread,
 * and applies one of five cache policies to each request. request() checks the HttpParam, adds the
 * common parameters, reads or writes the CacheManager entry for the policy, then starts a GET or
 * POST with a wrapping HttpCallback2. Results reach either an IHttpCallback or an IHttpNewCallback
 * through onSuccessCallback/onErrorCallback, and any other callback type is ignored. Cache entries
 * are keyed per signed-in member, and a not-modified hash from the last cached body can be sent
 * back with the request. A static initializer installs the TLS provider that the custom-timeout
 * POST reads.
 */
package com.galnovex.chaoke.base.esn.http;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.JsonUtil;
import com.galnovex.chaoke.base.esn.util.LanguageUtil;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.YYLog;
import com.galnovex.netlibrary.HttpCallback2;
import com.galnovex.netlibrary.HttpConfig;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpManager2;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.netlibrary.HttpsConfigHolder;
import com.galnovex.netlibrary.SslProvider;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class HttpManager {

    private static final String VERCODE = "vercode";
    private static final String APPTYPE = "appType";
    /**
     * Only ever put into the copy of the params made for the cache name, never into the request,
     * so each member id gets its own cache entry.
     */
    private static final String MEMBER_ID_FOR_CACHE = "member_id_for_cache";
    public static final String LANGUAGE = "language";
    public static final String AGENT = "User-Agent";
    /**
     * Always set to USPACE when common params are added; a caller who supplies this key makes the
     * request fail with code 2 instead.
     */
    public static final String AGENT_ID = "agent_id";
    public static final String USPACE = "uspace";
    private static final String TAG = HttpManager.class.getSimpleName();

    static {
        // Runs at class load, so the provider is in place before any request, including the
        // custom-timeout POST that reads it back from HttpsConfigHolder.
        HttpsConfigHolder.getInstance().setProvider(getHttpCertConfig());
    }

    @Deprecated
    public static void doGetAsync(HttpParam httpParam,
                                  final IHttpCallback httpCallback) {
        // The old callback API defaults to ONLY_NET, so no cache is read or written.
        doGetAsync(httpParam, RequestPolicy.ONLY_NET, httpCallback);
    }

    @Deprecated
    public static void doGetAsync(final HttpParam httpParam,
                                  final RequestPolicy requestPolicy, final IHttpCallback httpCallback) {
        requestAsync(HttpManager2.getDefaultConfig(), httpParam, httpCallback, requestPolicy, false);
    }

    @Deprecated
    public static void doPostAsync(HttpParam httpParam,
                                   final IHttpCallback httpCallback) {
        doPostAsync(httpParam, RequestPolicy.ONLY_NET, httpCallback);
    }

    /**
     * Private, so only reached through the two-argument deprecated doPostAsync above, always with
     * ONLY_NET.
     */
    @Deprecated
    private static void doPostAsync(final HttpParam httpParam,
                                    final RequestPolicy requestPolicy, final IHttpCallback httpCallback) {
        requestAsync(HttpManager2.getDefaultConfig(), httpParam, httpCallback, requestPolicy, true);
    }

    private static <T> void requestAsync(final HttpConfig httpConfig, final HttpParam httpParam,
                                         final T httpCallback, final RequestPolicy requestPolicy, final boolean isPost) {
        // The whole request, cache reads included, runs on a pool thread, so callbacks from cache
        // hits and early failures arrive on that thread too.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestSync(httpConfig, httpParam, httpCallback, requestPolicy, isPost);
            }
        });
    }

    private static <T> void requestSync(HttpConfig httpConfig, HttpParam httpParam,
                                        T httpCallback, RequestPolicy requestPolicy, boolean isPost) {
        // Any exception thrown while preparing the request, such as the
        // UnsupportedOperationException for an unknown post type, becomes an error with code 0
        // here.
        try {
            request(httpConfig, httpParam, httpCallback, requestPolicy, isPost);

        } catch (Exception e) {
            e.printStackTrace();
            YYLog.e(TAG, e.getMessage(), e);
            //尝试回调，某些情况下，request()可能未调用任何callback
            onErrorCallback(httpCallback,
                    new HttpException(0, e), null);
        }
    }

    /**
     * Core flow: check input, build params, apply the cache policy, then send the request unless
     * the policy was ONLY_CACHE. Control can return early without any network call, after
     * reporting an error or a cache result.
     */
    private static <T> void request(HttpConfig httpConfig,
                                    HttpParam httpParam, T httpCallback,
                                    RequestPolicy requestPolicy, boolean isPost) {

        // A null HttpParam or an empty URL is reported with code 2 and nothing is sent.
        if (httpParam == null) {
            onErrorCallback(httpCallback, 2, null);
            return;
        }
        final Object tag = httpParam.getTag();
        String url = httpParam.getUrl();
        if (TextUtils.isEmpty(url)) {
            onErrorCallback(httpCallback, 2, tag);
            return;
        }
        Map<String, String> params = httpParam.getParams();
        // POST bodies other than a form map (for example JSON) are not cached and get no common
        // params. A null post type counts as a form map.
        boolean supportCache = true;
        if (isPost && httpParam.getPostParamType() != null && httpParam.getPostParamType() != HttpParam.PostParamType.Map) {
            supportCache = false;
        } else {
            // When the caller gave no params a new map is used, so the common params always have a
            // map to go into.
            Map<String, String> buildParams = params;
            if (buildParams == null) {
                buildParams = new HashMap<>();
            }

            //控制是否拼接公参
            if (httpParam.isAddCommonParams()) {
                // 公共参数 access_token/qz_id/vercode/appType/language/agent_id
                if(!httpParam.isLoginRequest()){
                    // 非登录请求都加上token
                    buildParams.put("access_token", UserInfoManager.getInstance().getAccessToken());
                }

                //千帐号相关接口可以不用拼接qz_id
                if (!buildParams.containsKey("qz_id") && httpParam.isNeedQzId()) {
                    // An explicit qz_id from the caller is kept; one is added from UserInfoManager
                    // only when the request asks for it.
                    buildParams.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
                }

                // vercode, appType and language are only defaults; values already in the params
                // win.
                if (!buildParams.containsKey(VERCODE)) {
                    buildParams.put(VERCODE, ESNConstants.VERCODE);
                }

                if (!buildParams.containsKey(APPTYPE)) {
                    buildParams.put(APPTYPE, ESNUrlConstants.APP_TYPE);
                }

                if (!buildParams.containsKey(LANGUAGE)) {
                    buildParams.put(LANGUAGE, LanguageUtil.getLanguageString());
                }

                if (buildParams.containsKey(AGENT_ID)) {
                    //不能覆盖AGENT_ID
                    onErrorCallback(httpCallback, 2, tag);
                    return;
                } else {
                    buildParams.put(AGENT_ID, USPACE);
                }
            }
            // From here, params holds the common parameters too, and both the cache name and the
            // request body are built from it.
            params = buildParams;
        }
        NewCacheModel cacheModel = null;
        // CACHE_AND_NET delivers the cached body at once with fromCache=true. hasCacheHit stays
        // false, so the network result is delivered as well, a second onSuccess with
        // fromCache=false.
        if (requestPolicy == RequestPolicy.CACHE_AND_NET && supportCache) {
            //缓存和网络，先读取缓存，再请求网络。
            excludeNotModifedKey(httpParam);
            cacheModel = getCacheModel(url, params, httpParam);
            String cache = CacheManager.readCache(cacheModel);
            if (!TextUtils.isEmpty(cache)) {
                onSuccessCallback(httpCallback, cache, tag, true);
                //如果有解析，则添加到请求参数中去
                addNotModifiedKeyToRequest(httpParam, cache, params);
            }
        } else if (requestPolicy == RequestPolicy.NET_AND_SAVE_CACHE && supportCache) {
            //网络并且保存缓存
            excludeNotModifedKey(httpParam);
            // NET_AND_SAVE_CACHE only needs the cache model for writing the result. The cache is
            // read beforehand only to pick up the not-modified hash.
            cacheModel = getCacheModel(url, params, httpParam);
            //开启防抖动，则需要在请求之前先读取下缓存
            if (httpParam.isNotModifiedEnabled()) {
                String cache = CacheManager.readCache(cacheModel);
                if (!TextUtils.isEmpty(cache)) {
                    addNotModifiedKeyToRequest(httpParam, cache, params);
                }
            }
        } else if (requestPolicy == RequestPolicy.ONLY_CACHE && supportCache) {
            // ONLY_CACHE never touches the network: a hit is delivered, a miss is reported with
            // code 4, and the method returns either way.
            excludeNotModifedKey(httpParam);
            NewCacheModel model = getCacheModel(url, params, httpParam);
            String cache = CacheManager.readCache(model);
            if (!TextUtils.isEmpty(cache)) {
                onSuccessCallback(httpCallback, cache, tag, true);
            } else {
                onErrorCallback(httpCallback, 4, tag);
            }
            return;
        }

        //是否缓存命中了
        boolean hasCacheHit = false;
        // CACHE_OR_NET is the only policy that sets hasCacheHit. After a hit the network call
        // still runs to refresh the cache, but its success and error callbacks are suppressed.
        if (requestPolicy == RequestPolicy.CACHE_OR_NET && supportCache) {
            excludeNotModifedKey(httpParam);
            cacheModel = getCacheModel(url, params, httpParam);
            String cache = CacheManager.readCache(cacheModel);
            if (!TextUtils.isEmpty(cache)) {
                hasCacheHit = true;
                onSuccessCallback(httpCallback, cache, tag, true);
                //如果有解析，则添加到请求参数中去
                addNotModifiedKeyToRequest(httpParam, cache, params);
            }
        }
        // With no connectivity, a CACHE_OR_NET hit has already been delivered, so nothing more is
        // reported. Every other case gets code 3. CACHE_AND_NET reports code 3 even after it
        // showed cached data.
        if (!NetWorkUtils.isConnectivity(
                ESNBaseApplication.getContext())) {
            // 当前网络不可用
            if (hasCacheHit) {
                //走缓存
            } else {
                onErrorCallback(httpCallback, 3, tag);
            }
        } else {
            // Copies into final locals because the anonymous callback below can only capture
            // effectively final values.
            final NewCacheModel cacheModelFinal = cacheModel;
            final boolean justCacheFinal = hasCacheHit;
            final boolean supportCacheFinal = supportCache;
            HttpCallback2 netCallback = new HttpCallback2() {

                @Override
                public void onSuccess(String result, Object httpTag) {
                    YYLog.i(TAG, String.format("HttpRequest, onSuccess, url=%s, result=%s, tag=%s", url, result, httpTag));
                    //网络请求成功
                    if ((requestPolicy == RequestPolicy.CACHE_OR_NET
                            || requestPolicy == RequestPolicy.NET_AND_SAVE_CACHE
                            || requestPolicy == RequestPolicy.CACHE_AND_NET) && supportCacheFinal
                            && !TextUtils.isEmpty(result)) {
                        // Only non-empty bodies are cached, so a later read that returns empty
                        // means a miss and never an empty success. cacheModelFinal is non-null
                        // here because each of these policies built it above when supportCache was
                        // true.
                        CacheManager.writeToCache(cacheModelFinal, result);
                    }
                    // After a CACHE_OR_NET hit the response only refreshes the cache; the caller
                    // keeps the cached result it already got.
                    if (!justCacheFinal) {
                        //不是只使用缓存才回调
                        onSuccessCallback(httpCallback, result, httpTag, false);
                    }
                }

                @Override
                public void onError(HttpException e, Object httpTag) {
                    YYLog.w(TAG, String.format("HttpRequest, onError, url=%s, exception=%s, tag=%s", url, e != null ? e.toString() : null, httpTag));
                    // Errors are also swallowed after a cache hit, so the caller never sees a
                    // failure once cached data was shown.
                    if (!justCacheFinal) {
                        //不是只使用缓存才回调
                        onErrorCallback(httpCallback, e, httpTag);
                    }
                }
            };
            //开始请求网络
            if (httpCallback != null) {
                // onStartRequest fires only for IHttpNewCallback and only when no cached result
                // was delivered first. It is still called for CACHE_AND_NET after a cached result,
                // because that policy leaves hasCacheHit false.
                if (httpCallback instanceof IHttpNewCallback) {
                    if (!hasCacheHit) {
                        //已经从缓存中展现出数据了，就不再设置了
                        ((IHttpNewCallback) httpCallback).onStartRequest();
                    }
                }
            }
            if (isPost) {
                if (httpParam.getPostParamType() != null) {
                    switch (httpParam.getPostParamType()) {
                        // JSON posts are rebuilt from URL, headers, post type, body and tag, so no
                        // form params, common or otherwise, go with them.
                        case JSON:{
                            //json数据不拼接公参
                            httpParam = new HttpParam(url, httpParam.getHeaders(), httpParam.getPostParamType(), httpParam.getPostBody(), tag);
                            break;
                        }
                        // For form posts the param object is rebuilt only when common params
                        // apply; otherwise the caller's HttpParam is sent as given.
                        case Map:{
                            if(httpParam.isAddCommonParams()){
                                //拼接公参
                                httpParam = buildHttpParam(url, httpParam.getHeaders(), params, tag);
                            }
                            break;
                        }
                        default:
                            throw new UnsupportedOperationException(String.format("Not yet support this post type: %s", httpParam.getPostParamType()));
                    }
                } else {
                    if(httpParam.isAddCommonParams()){
                        httpParam = buildHttpParam(url, httpParam.getHeaders(), params, tag);
                    }
                }
                // The User-Agent header is added after any rebuild so that it lands on the object
                // actually sent.
                addAgentHeader(httpParam);
                HttpManager2.createPostRequest(httpConfig, httpParam, netCallback);
            } else {
                // GET follows the same rule as form POST: params with common values are rebuilt
                // into a sorted map.
                if(httpParam.isAddCommonParams()){
                    httpParam = buildHttpParam(url, httpParam.getHeaders(), params, tag);
                }
                addAgentHeader(httpParam);
                HttpManager2.createGetRequest(httpConfig, httpParam, netCallback);
            }
        }
    }

    /**
     * Any User-Agent the caller set is overwritten. A null header map is replaced with a new one
     * holding only this header.
     */
    private static void addAgentHeader(HttpParam httpParam){
        Map<String, String> headers = httpParam.getHeaders();
        if(headers != null){
            headers.put(AGENT, buildHeaderUserAgent());
        } else {
            headers = new HashMap<>();
            headers.put(AGENT, buildHeaderUserAgent());
        }
        httpParam.setHeaders(headers);
    }

    /**
     * Produces e.g. "esn_enterprise_develop/3.1.0 (Android; <manufacturer>; <model>; 10)" for app
     * version 3.1.0 on OS version 10, with fields in that fixed order.
     */
    private static String buildHeaderUserAgent() {
        StringBuilder headerUserAgent = new StringBuilder();
        headerUserAgent.append("esn_enterprise_develop");
        headerUserAgent.append("/");
        headerUserAgent.append(SystemUtil.getAppVersionName(ESNBaseApplication.getContext()));
        headerUserAgent.append(" ");
        headerUserAgent.append("(");
        headerUserAgent.append("Android");
        headerUserAgent.append("; ");
        headerUserAgent.append(DeviceInfoUtils.getManufacturer());
        headerUserAgent.append("; ");
        headerUserAgent.append(DeviceInfoUtils.getPhoneName());
        headerUserAgent.append("; ");
        headerUserAgent.append(DeviceInfoUtils.getOSVersion());
        headerUserAgent.append(")");
        return headerUserAgent.toString();
    }

    /**
     * Params pass through EncryptUtil.sortTreeMapWithKT before going into the new HttpParam; the
     * URL, headers and tag are carried over unchanged.
     */
    private static HttpParam buildHttpParam(String url, Map<String, String> headers, Map<String, String> params, Object o){
        Map<String, String> treeMap = EncryptUtil.sortTreeMapWithKT(params);
        HttpParam param;
        param = new HttpParam(url, headers, treeMap, o);
        return param;
    }

    /**
     * An empty or null configured key falls back to "hash", so excludeNotModifedKey and
     * addNotModifiedKeyToRequest always agree on the same name.
     */
    private static String getNotModifiedKey(String key) {
        return TextUtils.isEmpty(key) ? "hash" : key;
    }

    /**
     * Legacy IHttpCallback gets the raw string; IHttpNewCallback gets an HttpResult that also
     * carries whether it came from cache. A null callback is skipped.
     */
    private static <T> void onSuccessCallback(T httpCallback, String result,
                                              Object httpTag, boolean fromCache) {
        if (httpCallback != null) {
            if(httpCallback instanceof IHttpCallback){
                // 成功回调
                ((IHttpCallback) httpCallback)
                        .onSuccess(result, httpTag);
            } else if(httpCallback instanceof IHttpNewCallback){
                HttpResult httpResult = new HttpResult(result, httpTag, fromCache);
                ((IHttpNewCallback)httpCallback).onSuccess(httpResult);
            }
        }
    }

    /**
     * Wraps a bare error code in an HttpException with no cause, e.g. code 2 for invalid input.
     */
    private static <T> void onErrorCallback(T httpCallback, int errorCode,
                                            Object httpTag) {
        onErrorCallback(httpCallback, new HttpException(errorCode, null), httpTag);
    }

    private static <T> void onErrorCallback(T httpCallback,
                                            HttpException e, Object httpTag) {
        if (httpCallback != null) {
            if(httpCallback instanceof IHttpCallback){
                ((IHttpCallback) httpCallback).onError(e, httpTag);
            } else if(httpCallback instanceof IHttpNewCallback){
                HttpExceptionResult errorResult = new HttpExceptionResult(e, httpTag);
                ((IHttpNewCallback) httpCallback).onError(errorResult);
            }
        }
    }

    /**
     * Keeps the not-modified key out of the cache name, so a request that carries the hash from
     * the last cached body still maps to the same cache entry. The HttpParam's exclude set is
     * updated in place, or a new set is stored when it had none.
     */
    private static void excludeNotModifedKey(HttpParam httpParam) {
        if (httpParam.isNotModifiedEnabled()) {
            String hashKey = getNotModifiedKey(httpParam.getNotModifiedKey());
            Set<String> excludeFromCacheParams = httpParam.getParamsExcludeFromCacheKey();
            if (excludeFromCacheParams == null) {
                excludeFromCacheParams = new HashSet<>();
            } else if (excludeFromCacheParams.contains(hashKey)) {
                return;
            }
            excludeFromCacheParams.add(hashKey);
            httpParam.setParamsExcludeFromCacheKey(excludeFromCacheParams);
        }
    }

    /**
     * Example: with no key configured and a cached body {"hash":"abc"}, params gains hash=abc
     * before the request is sent. A hash the caller already supplied is kept, and a cache that
     * does not parse as JSON adds nothing.
     */
    private static void addNotModifiedKeyToRequest(HttpParam httpParam, String cache, Map<String, String> params) {
        //每次请求网络之前，先提取上次缓存中的hash值，放入请求参数中去
        if (httpParam.isNotModifiedEnabled()) {
            JSONObject jsonObject = JsonUtil.getJsonObject(cache);
            if (jsonObject != null) {
                String hashKey = getNotModifiedKey(httpParam.getNotModifiedKey());
                String cacheHash = jsonObject.optString(hashKey);
                if (!TextUtils.isEmpty(cacheHash) && !params.containsKey(hashKey)) {
                    params.put(hashKey, cacheHash);
                }
            }
        }
    }

    /**
     * Both params and the exclude set are copied before use, so adding the member id or
     * access_token here does not change the request.
     */
    private static NewCacheModel getCacheModel(String url, Map<String, String> params, HttpParam httpParam) {
        return new NewCacheModel(url, getCacheParams(params), getParamsExcludeFromCacheKey(httpParam));
    }

    //计算缓存名称时需要排除的参数
    private static Set<String> getParamsExcludeFromCacheKey(HttpParam httpParam) {
        // access_token is always excluded, so a refreshed token still reads the same cache entry.
        // The member id added in getCacheParams keeps entries separate per user.
        Set<String> addSet = httpParam.getParamsExcludeFromCacheKey();
        Set<String> keys;
        if (addSet == null) {
            keys = new HashSet<>();
        } else {
            keys = new HashSet<>(addSet);
        }
        //access_token不参与缓存名称计算
        if (!keys.contains("access_token")) {
            keys.add("access_token");
        }
        return keys;
    }

    //添加缓存参数，例如，同一个手机，不同用户登录，保证不同的用户拿到不同用户的缓存
    private static Map<String, String> getCacheParams(Map<String, String> params) {
        // Null params still give a map, so the cache name always has at least the member id pair.
        Map<String, String> newParams;
        if (params == null) {
            newParams = new HashMap<>();
        } else {
            newParams = new HashMap<>(params);
        }
        newParams.put(MEMBER_ID_FOR_CACHE, String.valueOf(UserInfoManager.getInstance().getMuserId()));
        return newParams;
    }

    //〜～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～对外接口～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    /**
     * 异步请求缓存策略
     */
    public enum RequestPolicy {
        /**
         * 只使用网络，并且不保存数据
         */
        ONLY_NET,
        /**
         * 优先使用缓存，同时走网络并保存结果；缓存命中时不再回调网络结果，防抖动
         */
        CACHE_OR_NET,
        /**
         * 只读取缓存数据
         */
        ONLY_CACHE,
        /**
         * 走网络，保存结果
         */
        NET_AND_SAVE_CACHE,
        /**
         * 先展示缓存，同时走网络并缓存结果
         */
        CACHE_AND_NET
    }

    /**
     * Preferred API: the same pipeline as the deprecated methods, but callbacks get the richer
     * HttpResult/HttpExceptionResult types.
     */
    public static void doGetAsync(final HttpParam httpParam,
                                  final RequestPolicy requestPolicy, final IHttpNewCallback httpCallback) {
        requestAsync(HttpManager2.getDefaultConfig(), httpParam, httpCallback, requestPolicy, false);
    }

    /**
     * Runs the whole request on the calling thread, so the callbacks, including cached hits, fire
     * before this returns. This holds only when HttpManager2's GET completes synchronously.
     */
    public static void doGet(final HttpParam httpParam,
                                  final RequestPolicy requestPolicy, final IHttpNewCallback httpCallback) {
        requestSync(HttpManager2.getDefaultConfig(), httpParam, httpCallback, requestPolicy, false);
    }

    public static void doPostAsync(final HttpParam httpParam,
                                   final RequestPolicy requestPolicy, final IHttpNewCallback httpCallback) {
        requestAsync(HttpManager2.getDefaultConfig(), httpParam, httpCallback, requestPolicy, true);
    }

    /**
     * Synchronous POST; like doGet, any setup failure is reported to the callback with code 0
     * instead of being thrown.
     */
    public static void doPost(final HttpParam httpParam,
                              final RequestPolicy requestPolicy, final IHttpNewCallback httpCallback) {
        requestSync(HttpManager2.getDefaultConfig(), httpParam, httpCallback, requestPolicy, true);
    }

    //自定义超时时间的post请求
    public static void doPostAsync(final int timeout, final HttpParam httpParam,
                                   final RequestPolicy requestPolicy, final IHttpNewCallback httpCallback) {
        // Builds a separate config with one timeout value for connect, write and read, and reuses
        // the TLS factory and hostname verifier installed by the static initializer.
        HttpConfig httpConfig = new HttpConfig.Builder()
                .connectTimeout(timeout)
                .writeTimeout(timeout)
                .readTimeout(timeout)
                .sslSocketFactory(HttpsConfigHolder.getInstance()
                        .getProvider()
                        .getSslSocketFactory())
                .hostnameVerifier(HttpsConfigHolder.getInstance()
                        .getProvider()
                        .getHostNameVerrifier())
                .build();
        requestAsync(httpConfig, httpParam, httpCallback, requestPolicy, true);
    }

    //https证书配置
    private static SslProvider getHttpCertConfig() {
        SslProvider httpsProvider = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            trustManagerFactory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            // Host names are checked by the platform's default HttpsURLConnection verifier.
            final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            httpsProvider = new SslProvider() {
                @Override
                public SSLSocketFactory getSslSocketFactory() {
                    return socketFactory;
                }

                @Override
                public HostnameVerifier getHostNameVerrifier() {
                    return hostnameVerifier;
                }
            };
        } catch (Exception e) {
            // If TLS setup throws, the provider stored by the static initializer is null.
            e.printStackTrace();
        }
        return httpsProvider;
    }

    /**
     * Cancels every HttpManager2 request made with this tag, the same object passed in HttpParam
     * and returned in callbacks.
     */
    public static void cancel(Object tag) {
        HttpManager2.cancelRequests(tag);
    }

    /**
     * 错误码转换
     */
    public static int convertErrorCode(int errorCode) {
        // Codes 1 to 5 and 101 to 104 come back unchanged; any other value, e.g. 404 or -1,
        // becomes 0.
        int result;

        switch (errorCode) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 101:
                result = 101;
                break;
            case 102:
                result = 102;
                break;
            case 103:
                result = 103;
                break;
            case 104:
                result = 104;
                break;
            default:
                result = 0;
                break;
        }

        return result;
    }
}
