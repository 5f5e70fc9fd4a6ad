/*
 * Calls ESN REST endpoints and passes parsed results back through a YYIMCallBack that may be null.
 * Most methods build a parameter map, let BaseBuilder.autoAppendEsnParams add the shared
 * parameters, append the result to the URL as a query string, and send the request through
 * YYHttpClient. An anonymous StringCallback then adapts the outcome to the caller's callback. The
 * pending-status calls hand the same id list they sent to YYEsnPendingResult, so the result can be
 * matched to those ids. getCode instead fills a token URL template from settings and treats a
 * non-zero code field in the response as an error.
 */
package com.galnovex.sns.im.manager.esn;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.GidMemberId;
import com.galnovex.sns.im.entity.esn.YYEsnGroupHonourPower;
import com.galnovex.sns.im.entity.esn.YYEsnHonourPower;
import com.galnovex.sns.im.entity.esn.YYEsnPaidStatus;
import com.galnovex.sns.im.entity.esn.YYEsnPendingResult;
import com.galnovex.sns.im.entity.esn.YYEsnTokenResult;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ESNRestHandler extends RestHandler {

	/** The Constant TAG. */
	public static final String TAG = ESNRestHandler.class.getSimpleName();
	
	/**
	 * Base prefix for every endpoint here except getCode, which takes its whole URL from a
	 * YYIMSettings template.
	 */
	private static final String ESN_SERVER = ESNUrlConstants.URL_INVOKE_PREFIX;
	
	/**
	 * The id list is sent as its toString text, so ids 3 and 7 go out as "[3, 7]". A null list
	 * throws before any request is made.
	 */
	void getPendingQzApplyNew(String access_token,List<Integer> ids,final YYIMCallBack<YYEsnPendingResult> yyimCallBack){
		String url = ESN_SERVER + "/rest/msgPending/getPendingQzApplyNew";
		final Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token", access_token);
		fieldmap.put("id", ids.toString());
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				// The error code is the request's code, or -1 when there is no request. A blank
				// exception message is replaced by fixed fallback text.
				if (yyimCallBack != null)
					yyimCallBack.onError(request != null ? request.getCode()
							: -1, TextUtils.isEmpty(e
							.getMessage()) ? "获取应用状态失败" : e.getMessage());
			}

			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					// Parsing receives the same ids that were sent, because the anonymous class
					// captures the parameter.
					yyimCallBack.onSuccess(YYEsnPendingResult.parse(ids, response));
				}
			}
		}, true);
	}
	
	/**
	 * Sends the other member's id together with the id list under the key "sidList". Errors and
	 * results are handled the same way as in the other pending-status calls.
	 */
	void getPendingScheduleInvite(String access_token,List<Integer> ids,String other_memberId,final YYIMCallBack<YYEsnPendingResult> yyimCallBack){
		String url = ESN_SERVER + "/rest/msgPending/getPendingScheduleInvite";
		Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("memberId", other_memberId);
		fieldmap.put("sidList", ids.toString());
		fieldmap.put("access_token", access_token);
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				if (yyimCallBack != null)
					yyimCallBack.onError(request != null ? request.getCode()
							: -1, TextUtils.isEmpty(e
							.getMessage()) ? "获取日程邀请状态" : e.getMessage());
			}

			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					yyimCallBack.onSuccess(YYEsnPendingResult.parse(ids, response));
				}
			}
		}, true);
	}
	
	void getPendingCalendarShareInvite(String access_token,List<Integer> ids,final YYIMCallBack<YYEsnPendingResult> yyimCallBack){
		String url = ESN_SERVER + "/rest/msgPending/getPendingCalendarShareInvite";
		Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token", access_token);
		fieldmap.put("id", ids.toString());
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				if (yyimCallBack != null)
					yyimCallBack.onError(request != null ? request.getCode()
							: -1, TextUtils.isEmpty(e
							.getMessage()) ? "获取日历邀请状态失败" : e.getMessage());
			}

			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					yyimCallBack.onSuccess(YYEsnPendingResult.parse(ids, response));
				}
			}
		}, true);
	}
	
	/**
	 * Takes GidMemberId entries instead of integers, and their toString text is what gets sent.
	 * The response goes through parseGroupApply instead of parse.
	 */
	void getPendingGroupApplyNew(String access_token,List<GidMemberId> ids,final YYIMCallBack<YYEsnPendingResult> yyimCallBack){
		String url = ESN_SERVER + "/rest/msgPending/getPendingGroupApply";
		Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token", access_token);
		fieldmap.put("gidMemberIdList", ids.toString());
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				if (yyimCallBack != null)
					yyimCallBack.onError(request != null ? request.getCode()
							: -1, TextUtils.isEmpty(e
							.getMessage()) ? "获取应用状态失败" : e.getMessage());
			}

			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					yyimCallBack.onSuccess(YYEsnPendingResult.parseGroupApply(ids, response));
				}
			}
		}, true);
	}
	
	/**
	 * Reads the current space id and member id from UserInfoManager at call time and sends them
	 * along with the group id list.
	 */
	void getPendingGroupInvite(String access_token,List<Integer> ids,final YYIMCallBack<YYEsnPendingResult> yyimCallBack){
		String url = ESN_SERVER + "/rest/msgPending/getPendingGroupInviteApply";
		Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));
		fieldmap.put("access_token", access_token);
		fieldmap.put("groupId", ids.toString());
		fieldmap.put("memberId", String.valueOf(UserInfoManager.getInstance().getUserInfo().getMuid()));
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				if (yyimCallBack != null)
					yyimCallBack.onError(request != null ? request.getCode()
							: -1, TextUtils.isEmpty(e
							.getMessage()) ? "获取应用状态失败" : e.getMessage());
			}

			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					yyimCallBack.onSuccess(YYEsnPendingResult.parse(ids, response));
				}
			}
		}, true);
	}
	
	/**
	 * Adds the current user's member id from UserInfoManager, and sends the ids under the key
	 * "idList".
	 */
	void getPendingTagRequestApprove(String access_token,List<Integer> ids,final YYIMCallBack<YYEsnPendingResult> yyimCallBack){
		String url = ESN_SERVER + "/rest/msgPending/getPendingTagRequestApproveNotice";
		Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token", access_token);
		fieldmap.put("memberId", String.valueOf(UserInfoManager.getInstance().getUserInfo().getMuid()));
		fieldmap.put("idList", ids.toString());
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				if (yyimCallBack != null)
					yyimCallBack.onError(request != null ? request.getCode()
							: -1, TextUtils.isEmpty(e
							.getMessage()) ? "获取应用状态失败" : e.getMessage());
			}

			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					yyimCallBack.onSuccess(YYEsnPendingResult.parse(ids, response));
				}
			}
		}, true);
	}
	
	/**
	 * The settings template is filled positionally with etpKey, appKey, userId and access_token,
	 * so it needs four %s placeholders in that order. Read, write and connect timeouts are each
	 * set to 5000 ms.
	 */
	void getCode(String access_token,final YYIMCallBack<YYEsnTokenResult> yyimCallBack){
		String etpKey = YYIMSettings.getInstance().getEtpKey();
		String appKey = YYIMSettings.getInstance().getAppKey();
		String userId = YYIMSessionManager.getInstance().getUserId();
		String url = String.format(YYIMSettings.getInstance().getEsnSpaceTokenUrl(), etpKey,appKey,userId,access_token);
		YYHttpClient.get().url(url).build().readTimeOut(5000).writeTimeOut(5000).connTimeOut(5000).execute(new StringCallback() {
			
			@Override
			public void onError(Request request, Throwable e) {
				YYIMLogger.d(ESNRestHandler.TAG, "getCode", e);
				if (yyimCallBack != null)
					if(request!=null){
						yyimCallBack.onError(request.getCode(),TextUtils.isEmpty(e.getMessage()) ? "获取code失败" : e.getMessage());
					}else{
						yyimCallBack.onError(0, TextUtils.isEmpty(e.getMessage()) ? "获取code失败" : e.getMessage());
					}
			}
			
			@Override
			public void onSuccess(String response) {
				if (yyimCallBack != null){
					YYEsnTokenResult commonResult = JSON.parseObject(response,YYEsnTokenResult.class);
					// Only a parsed code of 0 counts as success. Any other value is passed on as
					// an error with the server's code and message.
					if(commonResult.getCode() == 0){
						yyimCallBack.onSuccess(commonResult);
					}else{
						yyimCallBack.onError(commonResult.getCode(), commonResult.getMsg());
					}
				}
			}
		},true);
	}
	
	/**
	 * This is a POST in which other_member_id appears both in the query string and in the form
	 * body. The access token comes from UserInfoManager instead of a parameter.
	 */
	void getHonorPower(String other_memberId,final YYIMCallBack<YYEsnHonourPower> yyimCallBack) {
		String url = ESN_SERVER + "/rest/app/getHonorPower";

		final Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token",
				UserInfoManager.getInstance().getAccessToken());
		fieldmap.put("other_member_id", other_memberId);
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.post().url(url).addParams("other_member_id", other_memberId).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d("getHonorPower", e);
						if(yyimCallBack!=null){
			    			// Failures always report code -1, and JUMPHelper supplies the message
			    			// with "getHonorPower error" as its fallback.
			    			yyimCallBack.onError(-1,
				    				JUMPHelper.getExceptionMsg(e,"getHonorPower error"));
						}
					}

					@Override
					public void onSuccess(String response) {
						// The response is parsed straight into YYEsnHonourPower with no check of a
						// result code, unlike getCode.
						if(yyimCallBack!=null)
							yyimCallBack.onSuccess(JSON.parseObject(response,
									YYEsnHonourPower.class));
					}
				}, true);

	}
	
	/**
	 * Sends crossSpaceId both as a query parameter and as a form field. Its error and success
	 * handling matches getHonorPower.
	 */
	void getHonorPowerByQz(String crossSpaceId,final YYIMCallBack<YYEsnGroupHonourPower> yyimCallBack) {
		String url = ESN_SERVER + "/rest/app/getHonorPowerByQz";

		final Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token",
				UserInfoManager.getInstance().getAccessToken());
		fieldmap.put("crossSpaceId", crossSpaceId);
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.post().url(url).addParams("crossSpaceId", crossSpaceId).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d("getHonorPowerByQz", e);
						if(yyimCallBack!=null){
			    			yyimCallBack.onError(-1,
				    				JUMPHelper.getExceptionMsg(e,"getHonorPowerByQz error"));
						}
					}

					@Override
					public void onSuccess(String response) {
						if(yyimCallBack!=null)
							yyimCallBack.onSuccess(JSON.parseObject(response,
								YYEsnGroupHonourPower.class));
					}
				}, true);

	}
	
	/**
	 * Sends group_id both in the URL and in the form body, and parses the response into the same
	 * type as getHonorPowerByQz.
	 */
	void getHonorPowerByGroup(String group_id,final YYIMCallBack<YYEsnGroupHonourPower> yyimCallBack) {
		String url = ESN_SERVER + "/rest/app/getHonorPowerByGroup";

		final Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token",
				UserInfoManager.getInstance().getAccessToken());
		fieldmap.put("group_id", group_id);
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		YYHttpClient.post().url(url).addParams("group_id", group_id).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d("getHonorPowerByGroup", e);
						if(yyimCallBack!=null){
			    			yyimCallBack.onError(-1,
				    				JUMPHelper.getExceptionMsg(e,"getHonorPowerByGroup error"));
						}
					}

					@Override
					public void onSuccess(String response) {
						if(yyimCallBack!=null)
							yyimCallBack.onSuccess(JSON.parseObject(response,
								YYEsnGroupHonourPower.class));
					}
				}, true);

	}
	
	/**
	 * A GET that carries only the access token and the shared ESN parameters. Errors are reported
	 * as -1.
	 */
	void getMemberPaidStatus(final YYIMCallBack<YYEsnPaidStatus> yyimCallBack){
		String url = ESN_SERVER + "/rest/qz/getMemberPaidStatus";
		
		final Map<String, String> fieldmap = new HashMap<String, String>();
		fieldmap.put("access_token", UserInfoManager.getInstance().getAccessToken());
		url = UrlUtils.plusExtendUrlParam(url,
				BaseBuilder.autoAppendEsnParams(fieldmap));
		
		YYHttpClient.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				YYIMLogger.d("getMemberPaidStatus", e);
				if(yyimCallBack!=null){
	    			yyimCallBack.onError(-1,
		    				JUMPHelper.getExceptionMsg(e,"getMemberPaidStatus error"));
				}
			}

			@Override
			public void onSuccess(String response) {
				if(yyimCallBack!=null)
					yyimCallBack.onSuccess(JSON.parseObject(response,YYEsnPaidStatus.class));
			}
		}, true);
	}
}
