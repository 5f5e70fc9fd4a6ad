/*
 * Runs one request synchronously under a policy read from the request: 1 is cache only, 4 is cache
 * then network, 3 is network with cache fallback, and any other value is network only. The working
 * string is kept in the result field. getNetModel and getCacheJmodel rewrite it in place to mark
 * whether it came from the network (type 0) or the cache (type 1). Because result and cacheModel
 * are instance state, each request should use a fresh instance from newInstance.
 */
package com.galnovex.chaoke.base.esn.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.AbsRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.chaoke.base.esn.vo.http.ResponseModel;

/**
 * 请求网络 调度管理类
 */
@Deprecated
public class HttpDispatchManager {

    private static final String TAG = HttpDispatchManager.class.getSimpleName();

    private String result;
    private NewCacheModel cacheModel;

    public static HttpDispatchManager newInstance() {
        return new HttpDispatchManager();
    }

    private HttpDispatchManager() {

    }

    /**
     * The string from request(AbsRequestModel) goes to the given parser, which must be non-null.
     */
    public Object request(NewRequestModel request, IDataParser parseImpl) {

        String result = request(request);

        Object parse = parseImpl.parse(result);

        return  parse;
    }

    public Boolean clearCache() {

        return null;
    }

    /**
     * 发起请求,
     *
     * @return String, 返回的数据
     */
    public String request(AbsRequestModel request) {

        // Only NewRequestModel gets a cache key, built from its URL and pairs. For other models
        // every cache read and write below is skipped.
        if (request instanceof NewRequestModel) {
            cacheModel = new NewCacheModel(request.getUrl(),
                    ((NewRequestModel) request).getmPairs());
        }

        // With no cache model, the cache-only policy returns null.
        if (request.getmPolicyType() == 1) {
            // 只读取缓存
            if (cacheModel != null) {
                result = CacheManager.readCache(cacheModel.getmCacheName());
                getCacheJmodel();
            }

        } else if (request.getmPolicyType() == 4) {
            // 先把缓存数据投递到主线程, 再请求网络
            Jmodel cacheJmodel = null;
            if (cacheModel != null) {
                result = CacheManager.readCache(cacheModel.getmCacheName());
                // cacheJmodel stays null when the cache is empty, cannot be parsed, or is marked
                // old_api.
                cacheJmodel = getCacheJmodel();
            }

            // The cached string, possibly null, is posted to the main looper. The request task
            // receives it while this thread blocks on the network call.
            MainHadler mainHadler = new MainHadler(Looper.getMainLooper());
            Message message = Message.obtain();
            ReqAndRes reqAndRes1 = new ReqAndRes();
            reqAndRes1.result = result;
            reqAndRes1.request = request;
            message.obj = reqAndRes1;
            mainHadler.sendMessage(message);

            NetManager newInstance = NetManager.newInstance();
            ResponseModel requestFromNet1 = newInstance.requestFromNet(request);
            // The network result replaces result even on a non-200 code. Only a 200 response is
            // written to the cache.
            this.result = requestFromNet1.getResult();
            //缓存文件中存储的是网络数据data数据, 这样就不用关心现在是网络还是缓存数据了
            if (cacheModel != null && requestFromNet1.getResponseCode() == 200) {
                CacheManager.writeToCache(cacheModel.getmCacheName(), result);
            }
            // For new-API responses this also copies the cached data into the network model's
            // cache_data field.
            getNetModel(cacheJmodel);
        } else if (request.getmPolicyType() == 3) {
            // 优先网络, 失败时读取缓存
            ResponseModel responseModel1 = NetManager.newInstance().requestFromNet(request);
            // On a non-200 response the cache is used instead. If there is no cache model, result
            // keeps its initial null.
            if (responseModel1.getResponseCode() == 200) {
                result = responseModel1.getResult();
                // Unlike policy 4, an empty body is never cached here.
                if (cacheModel != null && !TextUtils.isEmpty(result)) {
                    CacheManager.writeToCache(cacheModel.getmCacheName(), result);
                }

                getNetModel(null);
            } else if (cacheModel != null) {
                result = CacheManager.readCache(cacheModel.getmCacheName());
                getCacheJmodel();
            }

        } else {

            // Default policy: fetch from the network, and cache the result only on a 200 response.
            ResponseModel responseModel = NetManager.newInstance().requestFromNet(request);
            result = responseModel.getResult();
            //缓存文件中存储的是网络数据data数据, 这样就不用关心现在是网络还是缓存数据了
            if (cacheModel != null && responseModel.getResponseCode() == 200) {
                CacheManager.writeToCache(cacheModel.getmCacheName(), result);
            }

            getNetModel(null);
        }

        return result;
    }

    /**
     * When result parses into a non-old_api Jmodel, it is re-serialized with data_from_type 0 and
     * error code 200. Otherwise result is left as it was, and any exception is printed and
     * ignored.
     */
    private void getNetModel(Jmodel cacheJmodel) {
        try {
            Jmodel jmodel = GsonUtils.getJmodel(result, null);

            if (jmodel != null && !jmodel.isOld_api()) {
                jmodel.setData_from_type(0);
                jmodel.setData_error_code(200);
                if (cacheJmodel != null) {
                    jmodel.setCache_data(cacheJmodel.getData());
                }

                result = jmodel.toJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private Jmodel getCacheJmodel() {
        Jmodel jmodel1 = GsonUtils.getJmodel(result, null);

        // Only new-API models are tagged and re-serialized. For old_api models the raw cache
        // string is kept and null is returned.
        if (jmodel1 != null && !jmodel1.isOld_api()) {
            jmodel1.setData_from_type(1);
            jmodel1.setData_error_code(200);

            this.result = jmodel1.toJson();

        } else {
            jmodel1 = null;
        }
        return jmodel1;
    }

    private class MainHadler extends Handler {

        public MainHadler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj instanceof ReqAndRes) {
                ReqAndRes obj = (ReqAndRes) msg.obj;

                // The request task must be an MAsyncTask. onPostExecute is called directly on the
                // main thread with the cached string.
                MAsyncTask requestTask = (MAsyncTask) obj.request.getRequestTask();

                requestTask.onPostExecute(obj.result);
            }
        }
    }
}
