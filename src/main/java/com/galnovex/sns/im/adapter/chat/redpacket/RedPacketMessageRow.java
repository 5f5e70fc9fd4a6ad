/*
 * Binds red packet chat rows: bindView sets the title text and puts a click listener on the open
 * view. On click, packets whose from_type is FROM_TYPE_YJS are checked with the server through
 * requestRedpacketInfo, which either opens the detail screen or shows a dialog through showDialog;
 * a click in that dialog calls desconstructRedPacket, which again chooses between the dialog and
 * the detail screen. Other packets go to RedPackageManager.openRedPackage, and its result is sent
 * on through YYIMChatManager.sendRedPacketNotify. One dialog adapter per row object is created
 * lazily and reused.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.dialog.RedPacketDialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.RedPacketInfo;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.ralnebex.redpacketui.IOpenRedPackeageResult;
import com.ralnebex.redpacketui.RedPackageManager;

import java.util.HashMap;
import java.util.Map;

public abstract class RedPacketMessageRow  extends  BaseMessageRow {
	/**
	 * Kept so the non-YJS path can cast it to MFragmentActivity when opening a packet.
	 */
	private Context context;
	/**
	 * Created on the first showDialog call and reused afterwards; its click handler reads the
	 * packet id from the tag of the clicked view.
	 */
	private RedPacketDialogAdapter mDialogAdapter;

	public RedPacketMessageRow(Context content,
			ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(content, chatAdapterOpertionListener);
		this.context = content;
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		canCollect = false;
		// The tag is set in the subclasses' getView, so convertView must come from getView of a
		// left or right red packet row, or this cast fails.
		final RedPacketViewHolder myChatViewHolder = (RedPacketViewHolder) convertView
				.getTag();
		myChatViewHolder.titleTv.setText(yyMessage.getChatContent().getYyRedPacketEntity().getMessage());
		myChatViewHolder.ivOpen.setOnClickListener(new AntiFastClickListener() {
			@Override
			public void onValidClick(View view) {
				// The click goes on only when the inherited onInterceptChildTouchEvent accepts
				// this message.
				if(!onInterceptChildTouchEvent(yyMessage,true)){
					return ;
				}

				if(yyMessage == null || yyMessage.getChatContent() == null || yyMessage.getChatContent().getYyRedPacketEntity() == null){
					return ;
				}
				if(yyMessage.getChatContent().getYyRedPacketEntity().getFrom_type() == YYRedPacketEntity.FROM_TYPE_YJS){
					// 易捷算红包拆,领取红包,请求服务器有效性
					if ( yyMessage.getDirection().intValue() != YYMessage.DIRECTION_SEND ||
							(yyMessage.getStatus().intValue() != 1 && yyMessage.getStatus().intValue() != 0)) {
						YYRedPacketEntity yyRedPacketEntity = yyMessage.getChatContent().getYyRedPacketEntity();

						requestRedpacketInfo(yyRedPacketEntity.getId());
						// Logs a "-106" view event with the packet id right after starting the
						// asynchronous request, without waiting for its result.
						DataCollectionManager.getInstance().collectionData("-106", "view", yyRedPacketEntity.getId()
                        );
					}
				}else {

					// Any chat_type other than "groupchat" is treated as a single chat.
					RedPackageManager.ChatType chatType = yyMessage.getChat_type().equals("groupchat")?RedPackageManager.ChatType.CHATTYPE_GROUP: RedPackageManager.ChatType.CHATTYPE_SINGLE;

					// The boolean passed after the id tells whether the current user sent the
					// packet, comparing fromId with the user id turned into a string.
					RedPackageManager.getIncetance().openRedPackage((MFragmentActivity)context,chatType
                    ,yyMessage.getChatContent().getYyRedPacketEntity().getId()
                    ,yyMessage.getFromId().equals(""+UserInfoManager.getInstance().getMuserId())
                    , new IOpenRedPackeageResult() {
						@Override
						public void openResult(String s, String s1, String s2) {

							if(yyMessage != null && yyMessage.getChatContent() != null){
								YYRedPacketEntity yyRedPacketEntity = yyMessage.getChatContent().getYyRedPacketEntity();
								DataCollectionManager.getInstance().collectionData("-107", "view", yyRedPacketEntity.getId()
                                );

								YYIMChatManager.getInstance().sendRedPacketNotify(s,""+ UserInfoManager.getInstance().getMuserId()
                                ,yyRedPacketEntity.getId()
                                ,yyRedPacketEntity.getFid()
                                ,yyRedPacketEntity.getFtype()
                                ,yyRedPacketEntity.getQz_id()
								, new YYIMCallBack() {
									@Override
									public void onSuccess(Object result) {

									}

									@Override
									public void onProgress(int progress, String status) {

									}

									@Override
									public void onError(int errorCode, String errorMessage) {

									}
								});
							}

						}
					});
				}
			}
		});
		return convertView;
	}


	
	/**
	 *  请求是否有权查看详情（查看红包详情接口和列表）
	 *
	 * @param id
	 */
	private void requestRedpacketInfo(String id) {
		// A new dialog is made for each request; it is shown in onPreExecute and dismissed first
		// thing in onPostExecute.
		final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.ckp_FullScreenDialog);

		Map<String, String> param = new HashMap<>();
		param.put("id", id);
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET,
				ESNConstants.RequestInterface.INVOKE_RED_PACKET_GET_RED_PACKET_INFO, param,
				new MAsyncTask.OnTaskListener() {
					@Override
					public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
						progressDialog.show();
						progressDialog.setContentView(R.layout.dialog_progress_red_packet);
					}

					@Override
					public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String s) {
						progressDialog.dismiss();

						// Parsed through a TypeToken type here, while desconstructRedPacket passes
						// the class; both yield a Jmodel of RedPacketInfo.
						Jmodel<RedPacketInfo> response = GsonUtils.getJmodel(s,
                        new TypeToken<RedPacketInfo>() {
                        }.getType());
						// Error code "0" means success; any other code only shows
						// error_description as a toast.
						if (response.getError_code().equals("0")) {
							RedPacketInfo redpacketInfo = response.getData();
							// For mystate 1, 3 or 4, the user's own packet with style 1 opens the
							// detail screen and every other packet opens the dialog; any other
							// mystate, for example 2, opens the detail screen directly.
							if (redpacketInfo.getMystate() == 1 || redpacketInfo.getMystate() == 3 || redpacketInfo.getMystate() == 4) {
								if(redpacketInfo.getMemberId() == UserInfoManager.getInstance().getMuserId() &&
										redpacketInfo.getStyle() == 1){   // 自己的单发只能进入详情
									Bundle bundle = new Bundle();
									// In this mode 1 jump, the detail screen gets the full info as
									// JSON under "redpacket_info", whereas desconstructRedPacket
									// passes only "redpacket_id" with mode 2.
									bundle.putString("redpacket_info", GsonUtils.toJson(redpacketInfo));
									bundle.putBoolean("from_chat",true);
									bundle.putInt("mode",1);
									DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_DETAIL, getContext(), bundle, new IJumpCallBack() {
										@Override
										public void onJump(Intent intent) {
											// The dispatcher builds the intent, and the row's
											// context starts it.
											getContext().startActivity(intent);
										}
									});
								}else {
									showDialog(redpacketInfo);
								}
							}else {
								Bundle bundle = new Bundle();
								bundle.putString("redpacket_info", GsonUtils.toJson(redpacketInfo));
								bundle.putBoolean("from_chat",true);
								bundle.putInt("mode",1);
								DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_DETAIL, getContext(), bundle, new IJumpCallBack() {
									@Override
									public void onJump(Intent intent) {
										getContext().startActivity(intent);
									}
								});
							}
						} else {
							ToastUtil.showToast(getContext(), response.getError_description());
						}
					}
				});

	}

	/**
	 * 拆红包接口,成功会返回红包状态
	 *
	 * @param redPacketId
	 */
	private void desconstructRedPacket(int redPacketId) {
		final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.ckp_FullScreenDialog);
		Map<String, String> param = new HashMap<>();
		// The int id is sent as a string under the same "id" key that requestRedpacketInfo uses.
		param.put("id", String.valueOf(redPacketId));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.REDPACKET,
				ESNConstants.RequestInterface.INVOKE_RED_PACKET_DECONSTRUCT_REA_PACKET_NEW, param,
				new MAsyncTask.OnTaskListener() {
					@Override
					public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
						progressDialog.show();
						progressDialog.setContentView(R.layout.dialog_progress_red_packet);
					}

					@Override
					public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String s) {
						progressDialog.dismiss();
						Jmodel<RedPacketInfo> response = GsonUtils.getJmodel(s,
                        RedPacketInfo.class);
						if (response.getError_code().equals("0")) {
							RedPacketInfo redpacketInfo = response.getData();

							// Mystate 3 or 4 shows the dialog again with the new info; any other
							// state opens the detail screen by id.
							if (redpacketInfo.getMystate() == 3 || redpacketInfo.getMystate() == 4) {  // 进入抢完界面
								showDialog(redpacketInfo);
							}else {                                                                    // 进入详情
								Bundle bundle = new Bundle();
								bundle.putInt("redpacket_id", redPacketId);
								bundle.putBoolean("from_chat",true);
								bundle.putInt("mode",2);
								DispatchManager.getInstance().dispatchEvent(DispatchAction.RED_PACKET_DETAIL, getContext(), bundle, new IJumpCallBack() {
									@Override
									public void onJump(Intent intent) {
										getContext().startActivity(intent);
									}
								});
							}
						} else {
							ToastUtil.showToast(getContext(), response.getError_description());
						}
					}
				});
	}


  private void showDialog(RedPacketInfo redpacketInfo){
	   // Built once per row object, so its listener reaches this row's desconstructRedPacket.
	   if(mDialogAdapter == null){
		   mDialogAdapter = new RedPacketDialogAdapter(getContext(), new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // Views with no tag are ignored; a tag must be an Integer packet id, and the
				   // dialog is dismissed before the request starts.
				   if(v.getTag() != null){
					   mDialogAdapter.dismissDialog();
					   desconstructRedPacket((Integer) v.getTag());
				   }
			   }
		   });
	   }

	   // Because the adapter is reused, each call hands over the latest info after showing the
	   // dialog.
	   mDialogAdapter.showDialog();
	   mDialogAdapter.setRedpacket(redpacketInfo);
   }


}
