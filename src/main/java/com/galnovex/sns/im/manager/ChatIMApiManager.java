/*
 * Wraps three ESN HTTP GET calls for chat: fetching scene configuration, reading a team's
 * size-expansion application state, and sending that application with is_apply "1" or "0". Each
 * call builds a parameter map and an unencrypted HttpParam, starts HttpManager.doGetAsync, and
 * relays the request lifecycle to the caller's ExecCallback through ResultUtil. The caller gets a
 * start notice, then an empty-result notice when the result is null, the data otherwise, or an
 * HTTP error. The instance is a lazily created, double-checked singleton with no other state.
 */
package com.galnovex.sns.im.manager;

import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.TeamSizeUpdateStateData;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.YYIMSessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天相关的ES接口请求，网络接口
 */
public class ChatIMApiManager {
	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	private volatile static ChatIMApiManager ciManager;

	private ChatIMApiManager() {
	}
	public static ChatIMApiManager getInstance() {
		// The outer check skips locking once the instance exists; the inner check, under the class
		// lock, stops two threads that both saw null from creating two instances.
		if(ciManager==null){
			synchronized (ChatIMApiManager.class){
				if(ciManager==null){
					ciManager = new ChatIMApiManager();
				}
			}
		}
		return ciManager;
	}

	/**
	 * 获取配置
	 * @param mCallBack
	 */
	public void getNewSenceInfo(String appId, final ExecCallback<String> mCallBack){
		String url = UrlConsts.GET_IM_SCENEINFO;
		Map<String, String> paramMap = new HashMap<>();
		// The appId argument is sent under the accessToken key.
		paramMap.put("accessToken", appId);
		//新建请求参数：接口路径，参数集合
		HttpParam param = new HttpParam(url, paramMap, null);
		//设置请求的数据是否加密
		param.setEncrypt(false);
		//http是否轮询标识 true:不轮循，使用当前线程
		param.setUseCurrentThread(true);
		//进行接口请求设置请求的缓存策略
		HttpManager.doGetAsync(param, HttpManager.RequestPolicy.CACHE_OR_NET, new IHttpNewCallback() {
			@Override
			public void onSuccess(HttpResult result) {
				if (result == null) {
					// The caller's ExecCallback must also be a ResultCallback, or this cast throws
					// ClassCastException.
					ResultUtil.notifyEmptyResult((ResultCallback) mCallBack);
				} else {
					// The raw response text is passed on unparsed, unlike the other two methods,
					// which map JSON through GsonUtils.
					ResultUtil.notifyTextResult(result.getResult(), mCallBack);
				}
			}

			@Override
			public void onError(HttpExceptionResult errorResult) {
				ResultUtil.notifyHttpError( errorResult, mCallBack);
			}

			@Override
			public void onStartRequest() {
				ResultUtil.notifyPreExecute(mCallBack);
			}
		});

	}
	public void getTeamSizeUpdateApplyState(String teamId, final ExecCallback<TeamSizeUpdateStateData> mCallBack){
		String url = UrlConsts.TEAM_SIZE_UPDATE_STATE;
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("gid", teamId);
		HttpParam param = new HttpParam(url, paramMap, null);
		//不加密
		param.setEncrypt(false);
		//轮循
		param.setUseCurrentThread(false);
		// This is the only one of the three requests that sets useCurrentThread to false.
		HttpManager.doGetAsync(param, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
			@Override
			public void onSuccess(HttpResult result) {
				if (result == null) {
					ResultUtil.notifyEmptyResult((ResultCallback) mCallBack);
				} else {
					// The response body is mapped to TeamSizeUpdateStateData before being passed
					// on.
					TeamSizeUpdateStateData data = GsonUtils.toObject(result.getResult(), TeamSizeUpdateStateData.class);
					ResultUtil.notifyResult(data, mCallBack);
				}
			}

			@Override
			public void onError(HttpExceptionResult errorResult) {
				ResultUtil.notifyHttpError( errorResult, mCallBack);
			}

			@Override
			public void onStartRequest() {
				ResultUtil.notifyPreExecute(mCallBack);
			}
		});
	}
	public void getTeamSizeUpdateApply(String teamId,boolean isApply, final ExecCallback<BaseRespBean> mCallBack){
		String url = UrlConsts.TEAM_APPLY_NUM_EXPAND;
		Map<String, String> paramMap = new HashMap<>();
		// member_id is read from the current IM session at call time.
		paramMap.put("member_id", YYIMSessionManager.getInstance().getUserId());
		paramMap.put("gid", teamId);
		if (isApply) {
			paramMap.put("is_apply", "1");
		} else {
			paramMap.put("is_apply", "0");
		}
		HttpParam param = new HttpParam(url, paramMap, null);
		param.setEncrypt(false);
		param.setUseCurrentThread(true);
		HttpManager.doGetAsync(param, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
			@Override
			public void onSuccess(HttpResult result) {
				if (result == null) {
					ResultUtil.notifyEmptyResult((ResultCallback) mCallBack);
				} else {
					BaseRespBean baseRespBean = GsonUtils.toObject(result.getResult(), BaseRespBean.class);
					ResultUtil.notifyResult(baseRespBean, mCallBack);
				}
			}

			@Override
			public void onError(HttpExceptionResult errorResult) {
				ResultUtil.notifyHttpError( errorResult, mCallBack);
			}

			@Override
			public void onStartRequest() {
				ResultUtil.notifyPreExecute(mCallBack);
			}
		});
	}
}
