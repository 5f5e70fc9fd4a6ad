/*
 * Builds one DispatchListenerContainer whose listeners turn navigation requests from the shared
 * modules into Intents for this app's activities, then hands it to DispatchManager. Most callbacks
 * delegate to createIntent, which targets one activity and copies the caller's Bundle in as
 * extras. A few callbacks check permissions, rebuild the arguments or add flags first. The main
 * listener does not return an Intent; it runs sport and resource checks instead. A null return
 * from a callback means no screen is opened for that request.
 */
package com.selrivo.youpu.cache2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.app.QrcodeMailLoginActivity;
import com.selrivo.youpu.app.redpacket.PrepareRedPacketActivity;
import com.selrivo.youpu.app.redpacket.RedPacketDetailActivity;
import com.selrivo.youpu.app.redpacket.RedPacketPackActivity;
import com.selrivo.youpu.app.talk.TalkActivity;
import com.selrivo.youpu.app.talk.TalkCallActivity;
import com.selrivo.youpu.app.task.TaskEditActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.bind.BindPhoneActivity;
import com.selrivo.youpu.chat.NoticeListActivity;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.contacts.invite.InviteActivity;
import com.selrivo.youpu.feed.FeedOperateActivity;
import com.selrivo.youpu.library.LibraryContentActivity;
import com.selrivo.youpu.library.TransportListActivity;
import com.selrivo.youpu.library.activity.LibraryMultiSelectActivity;
import com.selrivo.youpu.login.GestureSettingActivity;
import com.selrivo.youpu.map.MapChooseActivity;
import com.selrivo.youpu.map.MapShowActivity;
import com.selrivo.youpu.pedometer.SportManager;
import com.selrivo.youpu.reg.ScanLoginActivity;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.vo.AppData;
import com.galnovex.chaoke.base.esn.contants.Consts;
import com.galnovex.chaoke.base.esn.dispatch.DispatchListenerContainer;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IAppListener;
import com.galnovex.chaoke.base.esn.dispatch.IBindListener;
import com.galnovex.chaoke.base.esn.dispatch.ICallListener;
import com.galnovex.chaoke.base.esn.dispatch.IChatListener;
import com.galnovex.chaoke.base.esn.dispatch.IChooseLibraryFileListener;
import com.galnovex.chaoke.base.esn.dispatch.IChooseLocalFileListener;
import com.galnovex.chaoke.base.esn.dispatch.IChooseMapListener;
import com.galnovex.chaoke.base.esn.dispatch.IChooseTransportFileListener;
import com.galnovex.chaoke.base.esn.dispatch.IContactListener;
import com.galnovex.chaoke.base.esn.dispatch.IDocListener;
import com.galnovex.chaoke.base.esn.dispatch.IEditTaskListener;
import com.galnovex.chaoke.base.esn.dispatch.IEmailListener;
import com.galnovex.chaoke.base.esn.dispatch.IFeedListener;
import com.galnovex.chaoke.base.esn.dispatch.IGestureVerifyListener;
import com.galnovex.chaoke.base.esn.dispatch.IGomainListener;
import com.galnovex.chaoke.base.esn.dispatch.IGroupQrcodeListener;
import com.galnovex.chaoke.base.esn.dispatch.IMainListener;
import com.galnovex.chaoke.base.esn.dispatch.INoticeListener;
import com.galnovex.chaoke.base.esn.dispatch.IOfflineListener;
import com.galnovex.chaoke.base.esn.dispatch.IQrMailListener;
import com.galnovex.chaoke.base.esn.dispatch.IRedPacketListener;
import com.galnovex.chaoke.base.esn.dispatch.IScanLoginListener;
import com.galnovex.chaoke.base.esn.dispatch.IShareEsnListener;
import com.galnovex.chaoke.base.esn.dispatch.IUserListener;
import com.galnovex.chaoke.base.esn.dispatch.IWebBrowserListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.micromail.ui.AddMemailActivity;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.ChatGroupQRcodeActivity;
import com.galnovex.sns.im.activity.GroupCardActivity;
import com.galnovex.sns.im.activity.LocalFileActivity;
import com.galnovex.sns.im.activity.ShareActivity;

/**
 * 组装DispatchListenerContainer，并注册到DispatchManager中
 */
public class DispatchRegistry {

	/**
	 * Each setter on the builder registers one anonymous listener. The container is built once at
	 * the end of the chain and passed to DispatchManager.init, so calling this again replaces the
	 * listeners through a second init.
	 */
	public static void registerDispatchListeners() {
		DispatchListenerContainer dispatchListenerContainer = new DispatchListenerContainer.Builder()
				.setFeedListener(new IFeedListener() {

					@Override
					public Intent getFeedIntent(Context context, Bundle args) {
						// Builds the Intent directly, without the null checks createIntent applies
						// to context and args.
						Intent intent = new Intent(context, FeedOperateActivity.class);
						intent.putExtras(args);
						return intent;
					}

				})
				.setContactListener(new IContactListener() {


					@Override
					public Intent selectContacts(Context context, Bundle args) {
						return createIntent(context, args, ContactsSelectActivity.class);
					}

					@Override
					public Intent viewContact(Context context, Bundle args) {
						// Viewing another member while the current qz role is "2" returns null, so
						// no screen opens; the user's own card is always allowed. Example: a
						// member id of 15 with own id 7 and role "2" gives null, but role "1"
						// opens UserInfoActivity. A missing member id reads as 0.
						if (args.getInt(Consts.UserInfo.EXTRA_MEMBER_ID) != UserInfoManager.getInstance().getMuserId()
								&& "2".equals(UserInfoManager.getInstance().getQzUserRole())) {
							return null;
						}
						return createIntent(context, args, UserInfoActivity.class);
					}

					@Override
					public Intent viewGroup(Context context, Bundle args) {
						return createIntent(context, args, GroupCardActivity.class);
					}

					@Override
					public Intent viewDept(Context context, Bundle bundle) {
						Intent intent = null;
						if (bundle != null) {
							// A new Bundle is built, so only the department name and id are
							// carried over and all other caller extras are dropped. The type 4
							// used here sets this apart from viewLabel, which opens the same
							// activity with 11.
							Bundle args = new Bundle();
							args.putBoolean("extra_search_state", false);
							args.putString("extra_nav_left_type", "nav_left_type_both");
							args.putString("group_name", bundle.getString("dept_name"));
							args.putInt("id", bundle.getInt("dept_id"));
							args.putInt("type", 4);
							intent = createIntent(context, args, ContactsGroupMemberActivity.class);
						}
						return intent;
					}

					@Override
					public Intent viewLabel(Context context, Bundle bundle) {
						Intent intent = null;
						if (bundle != null) {
							Bundle args = new Bundle();
							args.putBoolean("extra_search_state", false);
							// Like viewDept, this maps label_name and label_id onto the generic
							// group_name and id keys and drops everything else.
							args.putString("group_name", bundle.getString("label_name"));
							args.putInt("id", bundle.getInt("label_id"));
							args.putInt("type", 11);
							intent = createIntent(context, args, ContactsGroupMemberActivity.class);
						}
						return intent;
					}

					@Override
					public Intent inviteContact(Context context, Bundle args) {
						Intent intent = null;
						// Both keys are required; without them, or when checkStatus rejects the
						// status, the method returns null.
						if (args.containsKey("status") && args.containsKey("data")) {
							int status = args.getInt("status");
							int data = args.getInt("data");
							if (ResultUtil.checkStatus(YouPuApplication.getContext(), status)) {
								// The space id defaults to 0 when the caller did not supply one.
								int spaceId = args.getInt("extra_space_id", 0);
								intent = new Intent(context, InviteActivity.class);
								// Only a data value of 1 grants invite permission; any other value
								// passes false.
								intent.putExtra("extra_has_invite_permission", 1 == data);
								intent.putExtra("extra_space_id", spaceId);
							}
						}
						return intent;
					}

				})
				.setEmailListener(new IEmailListener() {
					@Override
					public Intent addEmail(Context context, Bundle args) {
						return createIntent(context, args, AddMemailActivity.class);
					}
				})
				.setChatListener(new IChatListener() {

					@Override
					public Intent getChatIntent(Context context, Bundle args) {
						return createIntent(context, args, ChatActivity.class);
					}

				})
				.setCallListener(new ICallListener() {
					@Override
					public Intent call(Context context, Bundle args) {
						return createIntent(context, args, TalkCallActivity.class);
					}

					@Override
					public Intent talk(Context context, Bundle args) {
						return createIntent(context, args, TalkActivity.class);
					}
				})
				.setBindListener(new IBindListener() {

					@Override
					public Intent bindPhone(Context context, Bundle args) {
						return createIntent(context, args, BindPhoneActivity.class);
					}

				})
				.setAppListener(new IAppListener() {

					@Override
					public Intent openApp(Context context, Bundle args) {
						Intent intent = new Intent(context, MainActivity.class);
						args.getString("app_data");
						// The app_data JSON string is parsed into an AppData and written back into
						// the caller's own Bundle under "addData", so the caller's args are
						// changed as well as copied into the Intent.
						AppData appData = GsonUtils.toObject(args.getString("app_data"), AppData.class);

						args.putSerializable("addData", appData);
						intent.putExtras(args);
						return intent;
					}

				})
				.setOfflineListener(new IOfflineListener() {

					@Override
					public Intent offline(Context context, Bundle args) {
						// Offline handling and goMain both open MainActivity; only the args passed
						// in tell the two cases apart.
						return createIntent(context,args, MainActivity.class);
					}

				})
				.setGomainListener(new IGomainListener() {

					@Override
					public Intent goMain(Context context, Bundle args) {
						return createIntent(context,args, MainActivity.class);
					}

				})
				.setNoticeListener(new INoticeListener() {

					@Override
					public Intent openNotice(Context context, Bundle bundle) {
						return createIntent(context,bundle, NoticeListActivity.class);
					}

				})
				.setRedPacketListener(new IRedPacketListener() {

					@Override
					public Intent prepareRedPacket(Context context, Bundle args) {
						return createIntent(context,args, PrepareRedPacketActivity.class);
					}

					@Override
					public Intent onRedPacketPackGroup(Context context, Bundle args) {
						// The group and single handlers open the same RedPacketPackActivity, so
						// the args carry the only difference between them.
						return createIntent(context,args, RedPacketPackActivity.class);
					}

					@Override
					public Intent onRedPacketPackSingle(Context context, Bundle args) {
						return createIntent(context,args, RedPacketPackActivity.class);
					}

					@Override
					public Intent redPacketDetail(Context context, Bundle args) {
						return createIntent(context,args, RedPacketDetailActivity.class);
					}

				})
				.setUserListener(new IUserListener() {
					@Override
					public Intent getLoginIntent(Context context, Bundle args) {
						return createIntent(context,args, LoginActivity.class);
					}
				})
				.setWebBrowserListener(new IWebBrowserListener() {

					@Override
					public Intent getWebBrowserIntent(Context context, Bundle args) {

						return createIntent(context, args, WebBrowserActivity.class);
					}

				})
				.setDocListener(new IDocListener() {
					@Override
					public Intent getDocIntent(Context context, Bundle args) {

						return createIntent(context, args,LibraryContentActivity.class);
					}
				})
				.setChooseMapListener(new IChooseMapListener() {
					@Override
					public Intent chooseMap(Context context, Bundle args) {
						return createIntent(context, args,MapChooseActivity.class);
					}

					@Override
					public Intent showMap(Context context, Bundle args) {
						return createIntent(context, args,MapShowActivity.class);
					}
				})
				.setEditTaskListener(new IEditTaskListener() {
					@Override
					public Intent editTask(Context context, Bundle args) {
						return createIntent(context, args,TaskEditActivity.class);
					}
				}).setScanLoginListener(new IScanLoginListener() {
					@Override
					public Intent getScanLogin(Context context, Bundle args) {
						return createIntent(context, args, ScanLoginActivity.class);
					}
				})
                .setGestureVerifyListener(new IGestureVerifyListener() {
                    @Override
                    public Intent getGestureVerify(Context context, Bundle args) {
                        Intent intent = new Intent(context, GestureSettingActivity.class);
                        // setFlags replaces any existing flags. SINGLE_TOP reuses
                        // GestureSettingActivity when it is already on top instead of stacking a
                        // second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Unlike createIntent, this checks args for null but not context.
                        if(args!=null) {
                            intent.putExtras(args);
                        }
                        return intent;
                    }
                })
				.setGroupQrcodeListener(new IGroupQrcodeListener() {
					@Override
					public Intent getGroupQrcode(Context context, Bundle args) {
						return createIntent(context, args, ChatGroupQRcodeActivity.class);
					}
				})
				.setMainListener(new IMainListener() {
					@Override
					public void runTask(Context context) {
						// Checks the sport settings before the resource update check; nothing is
						// returned to the caller.
						SportManager.getInstance().checkSportSetting();
						AppDataManager.getInstance().checkResUpdate();
					}

					@Override
					public void runSportTask(Context context) {
						MLog.i("GloballIntentManager","runSportTask从通知推送过来的 直接上传步数不做判断");
						// Syncs steps directly and skips the settings check that runTask performs
						// first.
						SportManager.getInstance().syncSteps();
					}
				})
				.setChooseLibraryFileListener(new IChooseLibraryFileListener() {
					@Override
					public Intent chooseLibraryFile(Context context, Bundle args) {
						return createIntent(context, args,LibraryMultiSelectActivity.class);
					}
				})
				.setChooseTransportFileListener(new IChooseTransportFileListener() {
					@Override
					public Intent chooseTransportFile(Context context, Bundle args) {
						return createIntent(context, args,TransportListActivity.class);
					}
				})
				.setChooseLocalFileListener(new IChooseLocalFileListener() {
					@Override
					public Intent chooseLocalFile(Context context, Bundle args) {
						return createIntent(context, args,LocalFileActivity.class);
					}
				})
				.setShareEsnListener(new IShareEsnListener() {
					@Override
					public Intent shareToEsn(Context context, Bundle args) {
						return createIntent(context, args, ShareActivity.class);
					}
				}).setQrMailListner(new IQrMailListener() {
					@Override
					public Intent qrMailLogin(Context context, Bundle args) {
						return createIntent(context, args, QrcodeMailLoginActivity.class);
					}
				})
				.build();

		// The container becomes the single source of listeners for DispatchManager from here on.
		DispatchManager.getInstance().init(dispatchListenerContainer);
	}


	/**
	 * 创建Intent
	 * @param context 上下文
	 * @param args 输入参数
	 * @param clss 创建的类
     * @return Intent，context为空时返回null
     */
	private static Intent createIntent(Context context, Bundle args, Class<?> clss) {
		Intent intent = null;
		// A null context yields a null Intent, which the listeners pass back unchanged as "nothing
		// to open".
		if (context != null) {
			intent = new Intent(context, clss);
			// A null args Bundle still gives a usable Intent, just with no extras.
			if (args != null) {
				intent.putExtras(args);
			}
		}
		return intent;
	}
}
