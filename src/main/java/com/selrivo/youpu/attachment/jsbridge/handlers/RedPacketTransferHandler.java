/*
 * Starts a transfer-type red packet send to the user named in the page's parameters and, on
 * success, reports the transfer to both the page and the server. handle parses a RewardModel from
 * parameters and hands RedPackageManager a callback; onSendPacketSuccess fills a params map,
 * replies to the page with it in a Jmodel with error code 0, then sends the same map in a GET to
 * REWARD_ADDREWARD. onActivityResult forwards each result intent to RedPackageManager.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.attachment.jsbridge.model.RewardModel;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.ralnebex.redpacketsdk.RPSendPacketCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.RedPackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转账红包的处理器
 */
public class RedPacketTransferHandler extends JsBridgeHandler {
	
	
	public RedPacketTransferHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}
	
	@Override
	public void handle(WebBrowserFragment host, JSONObject json) {
		Jmodel result  = new Jmodel();
		// Starts as "-1" and becomes "0" only in the success callback, which is also the only
		// place the page gets a reply.
		result.setError_code("-1");
		RewardModel reward = GsonUtils.toObject(json.optJSONObject("parameters"), RewardModel.class);
		RedPackageManager.getIncetance().sendRedPackage(host, RedPackageManager.ChatType.CHATTYPE_TRANSFER,reward.getMuid(),  reward.getUsername(), reward.getAvatar(), 0, new RPSendPacketCallback() {
			@Override
			public void onSendPacketSuccess(RedPacketInfo redPacketInfo) {
				result.setError_code("0");
				Map<String, String> params = new HashMap<>();
				params.put("amount", redPacketInfo.myAmount);
				// transferTime is parsed with the pattern yyyy-MM-dd HH:mm and the parsed value
				// turned into text by appending "".
				params.put("transferPacketTime", DateUtil.getDateFromString(redPacketInfo.transferTime, "yyyy-MM-dd HH:mm")+"");
				params.put("rewardId",reward.getMuid());                                                    
				params.put("appType",reward.getAppType());
				params.put("appId",reward.getAppid());
				// The current user's id, read at the moment the success arrives.
				params.put("member_id",UserInfoManager.getInstance().getMuserId()+"");
				result.setData(params);
				// The page is answered before the server request starts; the request's outcome
				// never reaches the page, only an error toast chosen by tip level.
				callback.callback(result.toJson());
				NewRequestModel request = new NewRequestModel(null, ESNConstants.RequestInterface.REWARD_ADDREWARD, params, 2);
                MAsyncTask.doGet(request, new CommonDataParser(), new MAsyncTask.NewOnTaskListener() {
					@Override
					public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
					}

					@Override
					public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object resultObject) {
						HttpResultUtil.showErrorByTipLevel(host.getActivity(), (Jmodel)resultObject);//toast错误信息
					}
				});
			}

			@Override
			public void onGenerateRedPacketId(String redPacketId) {

			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 RedPackageManager.getIncetance().setChangeResult(data);
	}

	@Override
	public void execute2() {

	}

}
