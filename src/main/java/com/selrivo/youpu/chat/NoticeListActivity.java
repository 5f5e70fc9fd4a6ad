/*
 * Shows the current user's notices for the current space as a pull-to-refresh list. Pages of 30
 * come in through loadNotices and replace or extend the list held by NoticeAdapter. Tapping a row
 * sends the user to a screen chosen by the notice's type detail; some types first need a network
 * lookup. Rows with a pending state show accept and refuse buttons, which are routed through
 * clickListener to the request methods. The activity itself receives those responses in
 * onPostExecute, which hides the buttons on the handled item and reloads the first page.
 */
package com.selrivo.youpu.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.announce.AnnounceDetailActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleActivity;
import com.selrivo.youpu.app.schedule2.NewScheduleDetailActivity;
import com.selrivo.youpu.app.talk.TalkCouponActivity;
import com.selrivo.youpu.app.task.TaskCommentActivity;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.contacts.ContactsGroupMemberActivity;
import com.selrivo.youpu.contacts.QunzuActivity;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.feed.FeedDetailActivity;
import com.selrivo.youpu.reg.QzApplyDetail;
import com.selrivo.youpu.user.UserInfoActivity;
import com.selrivo.youpu.vo.AppData;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.NoticeData;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.EncryptUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Memail;
import com.galnovex.chaoke.micromail.ui.ViewMemailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the OnTaskListener for every request made with `this`, so those responses all
 * arrive in onPreExecute and onPostExecute below. The notice-list request alone uses its own
 * anonymous listener.
 */
public class NoticeListActivity extends MFragmentActivity2 implements OnTaskListener {
	private PullToRefreshListView listView;
	private NoticeAdapter adapter;
	private EmptyView emptyView;
	private final String tagRequestApproveNotice = "tag_request_approve_notice";

	@Override
	protected void init(Bundle savedInstanceState) {
		// The views must exist before the first load, because the load callback uses adapter,
		// listView and emptyView.
		setContentView(R.layout.activity_notice_list);
		initViews();
		loadNotices(0);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Wires the nav bar, the pull-to-refresh list and its adapter, the row tap routing and the
	 * empty view. The row buttons get clickListener later, when getView inflates each row.
	 */
	void initViews() {
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(clickListener);
		listView = (PullToRefreshListView) findViewById(R.id.xListView);
		listView.getRefreshableView().setFastScrollEnabled(true);
		// Gives the inner ListView the id R.id.feed_list.
		listView.getRefreshableView().setId(R.id.feed_list);
		adapter = new NoticeAdapter(this);
		listView.setAdapter(adapter);
		// Pulling down reloads from offset 0, which replaces the list. Pulling up asks for the
		// page that follows the rows already loaded.
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNotices(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The item count is the start offset. With 30 rows loaded, start 30 turns into
				// page 2 in loadNotices.
				loadNotices(adapter.getCount());
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every branch below keys on the type detail string. The equals chain calls equals
				// on it, so each notice is expected to carry a non-null type detail.
				NoticeData noticeData = (NoticeData) (parent.getAdapter().getItem(position));
				if (noticeData.getTypeDetail().equals("announce_reply")||noticeData.getTypeDetail().equals("announce_reply_quan")) {
					Intent intent = new Intent(NoticeListActivity.this, AnnounceDetailActivity.class);
					intent.putExtra("announce_id", noticeData.getObjectId());// announce_id
					startActivity(intent);
				}else if (noticeData.getTypeDetail().equals("message_remind")) {
					// A mail notice is looked up in the local mail table by the notice's object
					// id. A cached mail that is not deleted opens in the viewer, a deleted one
					// gives a toast, and a missing one is fetched from the server.
					String sql = "SELECT * FROM Memail WHERE id=" + noticeData.getObjectId();
					Memail message = MailDb.getInstance().getObjcet(Memail.class, sql);
					if(null != message){
						if(!message.getIs_delete().equals("1")){
							Intent intentMessageDetail = new Intent(context, ViewMemailActivity.class);
							intentMessageDetail.putExtra("mid", String.valueOf(noticeData.getObjectId()));
							// FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a viewer already on the
							// back stack instead of stacking another one.
							intentMessageDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intentMessageDetail, 1);
						}else{
							ToastUtil.showToast(context, NoticeListActivity.this.getResources().getString(R.string.notice_memail_deleted_tip));
						}
					}else{
						Map<String, String> params = new HashMap<>();
						params.put("id", String.valueOf(noticeData.getObjectId()));
						// The TaskMessage "what" carries the object id; the
						// INVOKE_MESSAGE_MESSAGEINFO case in onPostExecute reads it back as the
						// "mid" extra.
						MAsyncTask.invokeApi(new TaskMessage(noticeData.getObjectId(), null), 
								ESNConstants.InvokeRequestCategory.MESSAGE,
								ESNConstants.RequestInterface.INVOKE_MESSAGE_MESSAGEINFO, params, NoticeListActivity.this);
					}
					
				} else if (noticeData.getTypeDetail().equals("group_owner_trans")
						|| noticeData.getTypeDetail().equals("group_admin_join")
						|| noticeData.getTypeDetail().equals("group_exit")
						|| noticeData.getTypeDetail().equals("group_apply")
						|| noticeData.getTypeDetail().equals("group_join")
						|| noticeData.getTypeDetail().equals("group_invite_refuse")) {
					// Group notices do not open anything directly. loadGroupInfo fetches the
					// group, and the INVOKE_USER_GET_GROUP_INFO_IN_QZ2 case in onPostExecute opens
					// QunzuActivity with the returned data.
					int groupId = noticeData.getObjectId();
					loadGroupInfo(groupId);
				} else if (noticeData.getTypeDetail().equals("qz_apply_new")
						|| noticeData.getTypeDetail().equals("qz_apply_del")) {
					Intent intent = new Intent(NoticeListActivity.this, QzApplyDetail.class);
					int company_id = noticeData.getObjectId();
					intent.putExtra("company_id", company_id);
					intent.putExtra("member_id", noticeData.getMuid());
					// The position goes to the detail screen so that a result returned with
					// request code 0 can find this row again in onActivityResult.
					intent.putExtra("position", (int) parent.getAdapter().getItemId(position));
					startActivityForResult(intent, 0);
				} else if ("schedule_invite".equals(noticeData.getTypeDetail())
						|| "schedule_notice".equals(noticeData.getTypeDetail())
						|| "schedule_reply".equals(noticeData.getTypeDetail())
						|| "schedule_reply_quan".equals(noticeData.getTypeDetail())
						|| "schedule_accept".equals(noticeData.getTypeDetail())) {// 日程
					// A schedule detail opens only when the pending state is exactly "2". Any
					// other state, including null, shows the "cannot get detail" toast.
					if ("2".equals(noticeData.getPendingState())) {
						Intent intent = new Intent(NoticeListActivity.this, NewScheduleDetailActivity.class);
						intent.putExtra("schedule_id", noticeData.getObjectId());
						intent.putExtra("curr_member_id", UserInfoManager.getInstance().getMuserId());
						startActivityForResult(intent, 0);
					} else {
						ToastUtil.showToast(context, NoticeListActivity.this.getString(R.string.can_not_get_schedule_detail));
					}
				} else if ("member_follow".equals(noticeData.getTypeDetail())) {// 新人关注
					Intent intent = new Intent();
					intent.setClass(context, ContactsGroupMemberActivity.class);
					// Opens the contact list screen with type 6 and the current user's own muid,
					// not the muid of the notice sender.
					intent.putExtra("type", 6);
					intent.putExtra("id", UserInfoManager.getInstance().getUserInfo().getMuid());
					startActivity(intent);
				} else if ("calendar_share".equals(noticeData.getTypeDetail())) {// 日程-日历共享
					Intent intent = new Intent(NoticeListActivity.this, NewScheduleActivity.class);
					intent.putExtra("other_member_id", noticeData.getMuid());
					intent.putExtra("type_from", "from_notice");
					// Request code 10 is handled the same way as 0 in onActivityResult.
					startActivityForResult(intent, 10);
				} else if ("del_dgroup_notice".equals(noticeData.getTypeDetail())) {// 解散部门
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("member_id",  Integer.valueOf( noticeData.getMuid()));
					// startIfAllowed gets the context and intent and decides whether the profile
					// actually opens.
					UserInfoActivity.startIfAllowed(context, intent);

				} else if("talk_quan_send".equals(noticeData.getTypeDetail())){// 谈客优惠券
					Intent intent = new Intent(context, TalkCouponActivity.class);
					context.startActivity(intent);
				} else if ("task_submit".equals(noticeData.getTypeDetail())) { // 任务提交
					Intent taskInfoIntent = new Intent(context, TaskCommentActivity.class);
					taskInfoIntent.putExtra("task_id", String.valueOf(noticeData.getObjectId()));
					context.startActivity(taskInfoIntent);
				}else if("notice_h5".equals(noticeData.getTypeDetail())){
					// An H5 notice opens the in-app browser. The user's token, vercode, sn and the
					// notice's object id are appended to its URL as query parameters.
					Intent intent = new Intent(context, WebBrowserActivity.class);
                    String url = noticeData.getH5Url();
                    if(!TextUtils.isEmpty(url)){
                        String concat = "?";
                        // The separator is "&" only when "?" appears after the first character.
                        // For example, "page?x=1" has "?" at index 4 and gets "&", while a plain
                        // "page" gets "?".
                        if (url.indexOf("?") > 0) {
                            concat = "&";
                        }
                        concat = concat + "token=" + UserInfoManager.getInstance().getAccessToken() + "&vercode="
                                + ESNConstants.VERCODE + "&sn=" + UserInfoManager.getInstance().getLoginInfo().getSn()
                                + "&applyId=" + noticeData.getObjectId();
						// The browser receives the URL only after it has been passed through
						// EncryptUtil.sortUrlWithKT with true.
						intent.putExtra("url", EncryptUtil.sortUrlWithKT(url + concat, true));
                        // The app entry is found by the current space id and the notice group id.
                        // When it exists, it supplies the title, bar colour, menu visibility and
                        // orientation support for the browser.
                        AppData item = DataCache.getInstance().findApp(UserInfoManager.getInstance().getQzId(),"" + noticeData.getNoticeGroupId());
                        if (item != null) {
							intent.putExtra("nav_title", item.getTitle());
							if (!TextUtils.isEmpty(item.getNavColor())) {
								// Color.parseColor throws IllegalArgumentException on a string it
								// cannot parse, so the app's nav colour must be a valid colour
								// string.
								intent.putExtra("nav_bg", Color.parseColor(item.getNavColor()));
                            }
							// A nav-show value of "2" asks the browser to hide its menu.
							if ("2".equals(item.getNavShow())) {
								intent.putExtra("extra_nav_hidden_menu", true);
                            }
							intent.putExtra("supportHorizontal",
									item.getSupportHorizontal());
                        }
						// The close-style left button is set whether or not an app entry was
						// found.
						intent.putExtra("nav_left_mode", "close");
						context.startActivity(intent);
                    }else{
						// Without a URL nothing opens; the only effect is the error log.
						MLog.e(NoticeListActivity.class.getSimpleName(), "未找到url地址");
                    }
				} else {
					// Every other type is treated as a feed notice. A feed id of 0 gives a
					// "deleted" toast only for types that contain "speech"; for all other types
					// the tap does nothing.
					int feedId = noticeData.getFeedId();
					if (feedId == 0) {
						if (noticeData.getTypeDetail().contains("speech")) {
							ToastUtil.showToast(context, getString(R.string.feed_delete_info));
						}
					} else {
						Map<String, String> params = new HashMap<>();
						params.put("fid", String.valueOf(feedId));
						// onPreExecute shows a progress dialog for this request, and onPostExecute
						// opens the feed once the detail arrives.
						MAsyncTask.invokeApi(InvokeRequestCategory.AGGREGATION,
								RequestInterface.INVOKE_AGGREGATION_DETAIL, params, NoticeListActivity.this);
					}
				}
			}
		});
		emptyView = (EmptyView) findViewById(R.id.empty);
	}

	/**
	 * Turns a row offset into a page number and asks for 30 notices of the current space. The
	 * response replaces the list on page 1 and extends it on any later page.
	 */
	private void loadNotices(int start) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qzid", "" + UserInfoManager.getInstance().getQzId());
		// For example, start 0 gives page 1, start 30 gives ceil(1.0)+1 = 2, and start 45 gives
		// ceil(1.5)+1 = 3. Because page is a double, the parameter goes out as text such as "2.0".
		double page = 1.0 + Math.ceil((float) start / (float) 30);
		params.put("nid", "0");
		params.put("page", "" + page);
		params.put("count", "30");
		// This request has its own listener, so list responses never pass through the activity's
		// onPostExecute switch.
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.NOTICE,
				ESNConstants.RequestInterface.INVOKE_NOTICE_GET_NOTICE_LIST_IN_QZ, params, new OnTaskListener() {

					@Override
					public void onPreExecute(TaskMessage taskMessage, RequestInterface requestInterface) {

					}

					@Override
					public void onPostExecute(TaskMessage response, RequestInterface requestInterface, String result) {
						dismissProgressDialog();
						// The caller gets RESULT_OK whenever any page arrives, whether or not it
						// parses.
						setResult(Activity.RESULT_OK);
						if (listView != null) {
							// The refresh indicator is stopped before parsing, so a parse failure
							// still ends the pull animation.
							listView.onRefreshComplete();
						}
						try {
							ArrayList<NoticeData> list = new ArrayList<NoticeData>();
							// The body is read as a bare JSON array of notices, not as the
							// error-code envelope used by the other requests. A JSONException
							// leaves the adapter as it was and only prints the stack trace.
							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++) {
								list.add(new NoticeData(array.optJSONObject(i)));
							}
							// Comparing the double page to 1 is true only for the start-0 request,
							// which replaces the whole list.
							if (page == 1) {
								adapter.setItems(list);
							} else {
								adapter.appendItems(list);
							}
							if (adapter.getCount() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								// With no rows, tapping the empty view retries from the first
								// page.
								emptyView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										loadNotices(0);
									}
								});
							} else {
								emptyView.setVisibility(View.GONE);
							}
							// The adapter is refreshed only after both the item list and the empty
							// view have been updated.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * One listener serves both the nav bar and every row's accept and refuse buttons.
	 * AntiFastClickListener passes clicks on to onValidClick.
	 */
	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;

			case R.id.btn_group_accept:
			case R.id.btn_group_refuse: {
				// The tag is the row position that getView set on the button when the row was last
				// bound.
				int position = (Integer) v.getTag();
				NoticeData data = (NoticeData) adapter.getItem(position);
				String typeDetail = data.getTypeDetail();
				// Each type check is a separate if, but a notice has only one type detail, so at
				// most one branch runs per click.
				if (typeDetail.equals("group_apply")) {// 申请加入圈组
					if (v.getId() == R.id.btn_group_accept) {
						acceptGroupApply(data);
					} else {
						refuseGroupApply(data);
					}
				}
				if (typeDetail.equals("group_invite_apply")) {// 邀请加入圈组
					if (v.getId() == R.id.btn_group_accept) {
						acceptGroupInvite(data);
					} else {
						refuseGroupInvite(data);
					}
				}

				if (typeDetail.equals("qz_apply_new")) {// 申请加入空间
					if (v.getId() == R.id.btn_group_accept) {
						acceptSpaceApply(data);
					} else {
						refuseSpaceApply(data);
					}
				}

				if ("schedule_invite".equals(typeDetail)) {//日程邀请
					if (v.getId() == R.id.btn_group_accept) {
						respondScheduleInvite(data, true);
					} else {
						respondScheduleInvite(data, false);
					}
				}

				if ("calendar_share_invite".equals(typeDetail)) {//日历共享邀请
					if (v.getId() == R.id.btn_group_accept) {
						respondCalendarShare(data, true);
					} else {
						respondCalendarShare(data, false);
					}
				}
				// Tag approval sends the approve request whichever of the two button ids fired.
				// For this type, getView hides the refuse button, so only accept can be clicked.
				if ("tag_request_approve_notice".equals(typeDetail)) {
					//标签审批
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ability_id", String.valueOf(data.getObjectId()));
					MAsyncTask.invokeApi(new TaskMessage(0, data), ESNConstants.InvokeRequestCategory.USER,
							ESNConstants.RequestInterface.INVOKE_USER_TAG_ACCEPT_APPROVE, map, NoticeListActivity.this);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
			case 10:
				// The defaults leave the list alone unless the child returns showButton=false. In
				// that case the row's buttons are hidden and page 1 is reloaded.
				int position = data.getIntExtra("position", -1);
				boolean isshow = data.getBooleanExtra("showButton", true);
				if (isshow != true) {
					NoticeData data2 = (NoticeData) adapter.getItem(position);
					data2.showButton(isshow);
					loadNotices(0);
				}
				break;
			}
		}
	}

	/**
	 * 获取qz圈组信息
	 * 
	 * @param tg_id
	 */
	private void loadGroupInfo(int tg_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(tg_id));
		MAsyncTask.invokeApi(null, InvokeRequestCategory.GROUP, RequestInterface.INVOKE_USER_GET_GROUP_INFO_IN_QZ2,
				params, this);
	}

	/**
	 * 接受圈组邀请
	 */
	private void acceptGroupInvite(NoticeData noticeData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(noticeData.getObjectId()));
		MAsyncTask.invokeApi(new TaskMessage(0, noticeData), InvokeRequestCategory.GROUP,
				RequestInterface.INVOKE_USER_ACCEPT_GROUP_INVITE, params, this);
	}

	/**
	 * 拒绝圈组邀请
	 */
	private void refuseGroupInvite(NoticeData noticeData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(noticeData.getObjectId()));
		MAsyncTask.invokeApi(new TaskMessage(0, noticeData), InvokeRequestCategory.GROUP,
				RequestInterface.INVOKE_USER_REFUSE_GROUP_INVITE, params, this);
	}

	/**
	 * 接受圈组申请
	 */
	private void acceptGroupApply(NoticeData noticeData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(noticeData.getObjectId()));
		params.put("member_id", String.valueOf(noticeData.getMuid()));
		MAsyncTask.invokeApi(new TaskMessage(0, noticeData), InvokeRequestCategory.GROUP,
				RequestInterface.INVOKE_USER_ACCEPT_GROUP_APPLY, params, this);
	}

	/**
	 * 拒绝圈组申请
	 */
	private void refuseGroupApply(NoticeData noticeData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gid", String.valueOf(noticeData.getObjectId()));
		params.put("member_id", String.valueOf(noticeData.getMuid()));
		MAsyncTask.invokeApi(new TaskMessage(0, noticeData), InvokeRequestCategory.GROUP,
				RequestInterface.INVOKE_USER_REFUSE_GROUP_APPLY, params, this);
	}

	/**
	 * 接受空间申请
	 */
	private void acceptSpaceApply(NoticeData noticeData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("apply_id", String.valueOf(noticeData.getObjectId()));
		params.put("member_id", String.valueOf(noticeData.getMuid()));
		MAsyncTask.invokeApi(new TaskMessage(0, noticeData), ESNConstants.InvokeRequestCategory.USER,
				ESNConstants.RequestInterface.INVOKE_USER_ACCEPT_SPACE_APPLY, params, this);
	}

	/**
	 * 拒绝空间申请
	 */
	private void refuseSpaceApply(NoticeData noticeData) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("apply_id", String.valueOf(noticeData.getObjectId()));
		params.put("member_id", String.valueOf(noticeData.getMuid()));
		MAsyncTask.invokeApi(new TaskMessage(0, noticeData), ESNConstants.InvokeRequestCategory.USER,
				ESNConstants.RequestInterface.INVOKE_USER_REFUSE_SPACE_APPLY, params, this);
	}

	// 处理日历共享邀请
	private void respondCalendarShare(NoticeData data, boolean isAgree) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("share_id", String.valueOf(data.getObjectId()));
		params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		params.put("type", String.valueOf(isAgree ? 1 : 0));
		MAsyncTask.invokeApi(new TaskMessage(0, data), InvokeRequestCategory.SCHEDULE,
				RequestInterface.INVOKE_SCHEDULE_AGREE_OR_REFUSE_SHARE_TO_OTHER, params, this);
	}

	// 处理日程邀请
	private void respondScheduleInvite(NoticeData data, boolean isAgree) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("scheduleId", String.valueOf(data.getObjectId()));
		params.put("member_id", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		params.put("type", String.valueOf(isAgree ? 1 : 0));
		MAsyncTask.invokeApi(new TaskMessage(0, data), InvokeRequestCategory.NEW_SCHEDULE,
				RequestInterface.INVOKE_SCHEDULE_INVITE_SINGLE, params, this);
	}

	/**
	 * Holds the loaded notices and binds each one to a row with its avatar, text, time, unread dot
	 * and optional action buttons.
	 */
	class NoticeAdapter extends BaseAdapter {
		private List<NoticeData> items;
		private LayoutInflater inflater = null;

		public NoticeAdapter(Context con) {
			inflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			// Reports zero rows until setItems has installed a list, which keeps the list empty
			// before the first page arrives.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position in the item list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflated rows keep their child views in a ViewHolder tag. The shared click listener
			// is attached only once, because it reads the position from the button tag, which is
			// refreshed on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notice_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.noticeDetail = (TextView) convertView.findViewById(R.id.notice_detail);
				viewHolder.orgContent = (TextView) convertView.findViewById(R.id.org_content);
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				viewHolder.buttonLayout = convertView.findViewById(R.id.ll_btn);
				viewHolder.acceptButton = (Button) convertView.findViewById(R.id.btn_group_accept);
				viewHolder.refuseButton = (Button) convertView.findViewById(R.id.btn_group_refuse);
				viewHolder.acceptButton.setOnClickListener(clickListener);
				viewHolder.refuseButton.setOnClickListener(clickListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			NoticeData data = items.get(position);
			// Since && binds tighter than ||, the group, group-invite and space types need pending
			// state "1" and showButton. The schedule invite, tag approval and calendar share types
			// need only pending state "1" and ignore showButton.
			if (("1".equals(data.getPendingState()) && data.isShowButton())
					&& (data.getTypeDetail().equals("group_invite_apply") || data.getTypeDetail().equals("group_apply")
							|| data.getTypeDetail().equals("qz_apply_new"))
					||
					//日程邀请显示 “接收/拒绝” 按钮
					data.getTypeDetail().equals("schedule_invite") && "1".equals(data.getPendingState())
					||
					//标签审批按钮显示
					data.getTypeDetail().equals("tag_request_approve_notice") && "1".equals(data.getPendingState())
					||
					//日历共享显示 “同意/拒绝” 按钮
					data.getTypeDetail().equals("calendar_share_invite") && "1".equals(data.getPendingState())) {
				viewHolder.buttonLayout.setVisibility(View.VISIBLE);
				// recycled rows may have hidden the refuse button
				viewHolder.refuseButton.setVisibility(View.VISIBLE);
				viewHolder.acceptButton.setTag(position);
				viewHolder.refuseButton.setTag(position);
				// Space applications get the approve label; every other type that shows buttons
				// gets the accept-invite label.
				viewHolder.acceptButton.setText(
						data.getTypeDetail().equals("qz_apply_new") ? R.string.qz_apply_ok : R.string.group_accept_invite);
			} else {
				viewHolder.buttonLayout.setVisibility(View.GONE);
			}
			//标签审批按钮样式
			if("tag_request_approve_notice".equals(data.getTypeDetail())){
				viewHolder.acceptButton.setTag(position);
				viewHolder.acceptButton.setText(getResources().getString(R.string.approve));
				viewHolder.refuseButton.setVisibility(View.GONE);
			}

			// Mail notices show a fixed mail icon on a background. All other notices load the
			// sender's avatar URL with ".middle.jpg" appended.
			if (data.getTypeDetail().equals("message_remind")) {//消息
				viewHolder.avatar.setImageResource(R.drawable.icon_email_con);
				viewHolder.avatar.setBackgroundResource(R.drawable.app_memail_bg);
				viewHolder.avatar.setScaleType(ScaleType.CENTER);	
			} else {
				ImageLoader.getInstance().displayImage(data.getAvatar() + ".middle.jpg", viewHolder.avatar);
			}
			
			// The unread marker is looked up on every bind because it is not cached in the
			// ViewHolder.
			if (data.ismIsNew()) {
				convertView.findViewById(R.id.no_read_count).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.no_read_count).setVisibility(View.GONE);
			}
			viewHolder.time.setText(RelativeDateFormat.format(data.getCreated()));
			// The detail line is the sender's name highlighted in the notice colour and followed
			// by a space, then the content with its own highlight terms in the same colour.
			SpannableStringBuilder builder = ContentParser
					.getHighLightString2(data.getUname() + " ", data.getUname(),
							Util.getMColor(getResources(), R.color.notice_high_light_color));
			SpannableStringBuilder content = ContentParser.getHighLightString2(data.getContent(), data.getHighLight(),
					Util.getMColor(getResources(), R.color.notice_high_light_color));
			builder.append(content);
			viewHolder.noticeDetail.setText(builder);
			// A notice without a type name is labelled "公告回复".
			if (TextUtils.isEmpty(data.getTypeName())) {
				viewHolder.orgContent.setText("公告回复");
			} else {
				viewHolder.orgContent.setText(data.getTypeName());
			}
			return convertView;
		}

		/**
		 * The adapter keeps the list it is given, so later appends go into that same list.
		 */
		public void setItems(List<NoticeData> items) {
			this.items = items;
		}

		/**
		 * Appending works only after setItems has supplied a list; before that the new notices are
		 * dropped.
		 */
		public void appendItems(ArrayList<NoticeData> list) {
			if (items != null) {
				this.items.addAll(list);
			}
		}

		class ViewHolder {
			ImageView avatar;
			TextView time;
			TextView noticeDetail;
			TextView orgContent;
			View buttonLayout;
			Button acceptButton;
			Button refuseButton;
		}
	}

	/**
	 * Only the feed-detail request shows a progress dialog; onPostExecute dismisses it for every
	 * response.
	 */
	@Override
	public void onPreExecute(TaskMessage taskMessage, RequestInterface requestInterface) {
		switch (requestInterface) {
		case INVOKE_AGGREGATION_DETAIL:
			showProgressDialog(R.string.load_data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPostExecute(TaskMessage response, RequestInterface requestInterface, String result) {
		Jmodel jmodel = null;
		dismissProgressDialog();
		switch (requestInterface) {
		case INVOKE_AGGREGATION_DETAIL:
			jmodel = GsonUtils.getJmodel(result, FeedData.class);
			// An error code of "0" means success; only then is the feed detail screen opened.
			if ("0".equals(jmodel.getError_code())) {
				FeedData feedData = (FeedData) jmodel.getData();
				Intent intent = new Intent(NoticeListActivity.this, FeedDetailActivity.class);
				intent.putExtra("feed_id", feedData.getId());
				intent.putExtra("KEY_FEED_DETAIL", feedData.toString());
				startActivity(intent);
			}
			break;
		case INVOKE_USER_ACCEPT_SPACE_APPLY:
		case INVOKE_USER_REFUSE_SPACE_APPLY:
		case INVOKE_USER_ACCEPT_GROUP_INVITE:
		case INVOKE_USER_REFUSE_GROUP_INVITE:
		case INVOKE_USER_ACCEPT_GROUP_APPLY:
		case INVOKE_USER_REFUSE_GROUP_APPLY:
		case INVOKE_SCHEDULE_AGREE_OR_REFUSE_SHARE_TO_OTHER:
		case INVOKE_SCHEDULE_INVITE_SINGLE:
		case INVOKE_USER_TAG_ACCEPT_APPROVE:{
            // These action responses carry no typed data. Code "0" and the five other listed codes
            // all count as handled: the item's buttons are hidden and the list reloads from page
            // 1.
            jmodel = GsonUtils.getJmodel(result,null);
            if ("0".equals(jmodel.getError_code())
            		|| "26009".equals(jmodel.getError_code())
            		|| "26010".equals(jmodel.getError_code())
            		|| "26011".equals(jmodel.getError_code())
            		|| "26012".equals(jmodel.getError_code())
            		|| "28001".equals(jmodel.getError_code())) {
            	
            	 ((NoticeData) response.obj).showButton(false);
				// Reloading page 1 replaces the adapter's list, so the refreshed pending state
				// from the server decides the buttons afterwards.
				loadNotices(0);
				
				//日历共享结果提示
				if (RequestInterface.INVOKE_SCHEDULE_AGREE_OR_REFUSE_SHARE_TO_OTHER == requestInterface) {
					ToastUtil.showToast(NoticeListActivity.this, jmodel.getError_description());
				}
				if(requestInterface== RequestInterface.INVOKE_USER_TAG_ACCEPT_APPROVE){
					UtlsTools.showShortToast(this, "认可成功");
				}
            }
            break;
        }
		case INVOKE_USER_GET_GROUP_INFO_IN_QZ2:
			// The envelope is parsed as a Group only to read the error code. QunzuActivity
			// receives the raw "data" string from the original JSON.
			jmodel = GsonUtils.getJmodel(result, new TypeToken<Group>() {
			}.getType());
			if ("0".equals(jmodel.getError_code())) {
				try {
					JSONObject groupInviteObject = new JSONObject(result);
					String data = groupInviteObject.optString("data");
					Intent intent = new Intent(this, QunzuActivity.class);
					intent.putExtra("data", data);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case INVOKE_MESSAGE_MESSAGEINFO:
			jmodel = GsonUtils.getJmodel(result, Memail.class);
			if ("0".equals(jmodel.getError_code())) {
				Memail memail = (Memail)jmodel.getData();
				if(!memail.getIs_delete().equals("1")){
					Intent intentMessageDetail = new Intent(context, ViewMemailActivity.class);
					// response.what is the object id put into the TaskMessage when the mail was
					// not in the local database.
					intentMessageDetail.putExtra("mid", String.valueOf(response.what));
					intentMessageDetail.putExtra("message_info", GsonUtils.toJson(memail));
					intentMessageDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intentMessageDetail, 1);
				}else{
					ToastUtil.showToast(context, getResources().getString(R.string.notice_memail_deleted_tip));
				}
			}
			break;
		default:
			break;
		}

		// jmodel is still null only when the interface matched none of the cases above.
		if (null != jmodel) {
			HttpResultUtil.showErrorByTipLevel(context, jmodel);
		}
	}
}
