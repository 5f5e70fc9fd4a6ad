/*
 * Builds the GET requests for the feed-type endpoints. Each method puts member_id from
 * UserInfoManager and its own parameters in a map. It then appends the interface path to
 * ESNConstants.URL_INVOKE and passes both to MAsyncTask.doGet. The parser is always a
 * CommonDataParser typed for List<TypeModel>, whatever the endpoint, and the result reaches the
 * caller's listener in its onPostExecute.
 */
package com.selrivo.youpu.feed.type;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeApi {

    private static TypeApi instance;

    private TypeApi() {

    }

    /**
     * Creates the instance on first use. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static TypeApi getInstance() {
        if (instance == null) {
            synchronized (TypeApi.class) {
                if (instance == null) {
                    instance = new TypeApi();
                }
            }
        }
        return instance;
    }

    /**
     * 获取工作圈类型
     *
     * @param listener
     */
    public void getFeedTypes(int spaceId, MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        params.put("crossSpaceId", "" + spaceId);
        MAsyncTask.doGet(new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_FEED_TYPELIST.getValue(), params),
                new CommonDataParser(new TypeToken<List<TypeModel>>() {
                }.getType()), listener);
    }

    /**
     * 添加工作圈类型
     *
     * @param listener
     */
    public void addType(String typeName, MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", typeName);
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        MAsyncTask.doGet(new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_FEED_ADDTYPE.getValue(), params),
                new CommonDataParser(new TypeToken<List<TypeModel>>() {
                }.getType()), listener);
    }

    /**
     * 删除工作圈类型
     *
     * @param listener
     */
    public void deleteType(String typeId, MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed_type_id", typeId);
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        MAsyncTask.doGet(new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_FEED_DEL_TYPE.getValue(), params),
                new CommonDataParser(new TypeToken<List<TypeModel>>() {
                }.getType()), listener);
    }

    /**
     * 更新分类名字
     *
     * @param listener
     */
    public void updateType(String typeId, String title, MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed_type_id", typeId);
        params.put("title", title);
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        MAsyncTask.doGet(new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_FEED_UPDATETYPE.getValue(), params),
                new CommonDataParser(new TypeToken<List<TypeModel>>() {
                }.getType()), listener);
    }

    /**
     * 排序
     *
     * @param typeIds
     * @param listener
     */
    public void sortTypes(String[] typeIds, MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed_type_ids", GsonUtils.toJson(typeIds));
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        MAsyncTask.doGet(new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_FEED_TYPESORTE.getValue(), params),
                new CommonDataParser(new TypeToken<List<TypeModel>>() {
                }.getType()), listener);
    }

    /**
     * 置顶
     *
     * @param typeId
     * @param fid
     * @param type
     * @param listener
     */
    public void setTopType(String typeId, String fid, String type, MAsyncTask.NewOnTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("feed_type_id", typeId);
        params.put("fid", fid);
        params.put("type", type);
        params.put("member_id", "" + UserInfoManager.getInstance().getMuserId());
        MAsyncTask.doGet(new NewRequestModel(ESNConstants.URL_INVOKE + ESNConstants.RequestInterface.INVOKE_FEED_TYPETOP.getValue(), params),
                new CommonDataParser(new TypeToken<List<TypeModel>>() {
                }.getType()), listener);
    }

}
