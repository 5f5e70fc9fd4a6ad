/*
 * Runs a group-member picker whose behaviour depends on the token string in the launching Intent.
 * The token sets the top bar title, the right-hand action, whether ChooseMemberFragment is put in
 * multi-select or single-tap mode, and which handler the confirm button runs. The fragment reports
 * back through the IUserSelectListener methods: taps go to onUserclick, and selection changes edit
 * the shared selectedUsers list and redraw the confirm bar. Confirm handlers turn that list into
 * member ids and call the chat-group or team-group handlers. On success they set RESULT_OK and
 * finish; on error they dismiss the progress dialog and show a toast.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.SimpleSelectUser;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ChooseMemberFragment;
import com.galnovex.sns.im.activity.fragment.UserFragment;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.IUserSelectListener;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.ui.component.topbar.AddBannedMemberFuc;
import com.galnovex.sns.im.ui.component.topbar.AddMemberFuc;
import com.galnovex.sns.im.ui.component.topbar.AddNotBannedMemberFuc;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each getter below reads the launching Intent again on every call, so the token, group id, banned
 * type and limit stay the same for the whole life of the activity.
 */
public class ChooseMemberActivity extends SimpleTopbarActivity implements IUserSelectListener {
    /**
     * Values accepted for EXTRA_TOKEN. They are matched with equals in chooseUserMode,
     * getTopbarTitle, getTopbarRightFuncArray, refreshComfirmView and onUserclick. A token matched
     * by none of these gets single-tap mode, the all-member title, no right-hand action and a
     * hidden confirm bar.
     */
    public static final String TOKEN_GROUP_AT_MEMBER = "group_at_member";
	public static final String TOKEN_ALL_MEMEBER = "all_member";
	public static final String TOKEN_AT_MEMBER = "at_member";
	public static final String TOKEN_OWNER_CHANGE = "owner_change";
	public static final String TOKEN_DETELE_MEMBER = "delete_member";
	public static final String TOKEN_SELECT_ALL_MEMEBER_MESSAGE = "select_all_memeber_message";// 通过搜索群成员

	public static final String TOKEN_HONOUR_SELECT_MEMBERS = "honour_select_members";

	public static final String TOKEN_ADD_ADMIN = "add_admin";

	public static final String TOKEN_KICK_ADMIN = "kick_admin";

	/**
	 * Both banned tokens use single-tap mode, show a right-hand action (AddBannedMemberFuc or
	 * AddNotBannedMemberFuc) and open the tapped user's profile.
	 */
	public static final String TOKEN_BANNED_ALL_MEMBERS = "token_banned_all_members";
	public static final String TOKEN_NOT_BANNED_ALL_MEMBERS = "token_not_banned_all_members";
	/**
	 * Tag under which the list fragment is added, so changeFragment can find an existing instance
	 * with findFragmentByTag.
	 */
	public static final String FRAGMENT_TAG_MEMEBER_CHOOSE = "member_choose";

    public static final String EXTRA_TOKEN = "EXTRA_TOKEN";

    public static final String EXTRA_CHAT_GROUP_ID = "EXTRA_CHAT_GROUP_ID";

    public static final String EXTRA_CAN_AT_ALL = "EXTRA_CAN_AT_ALL";

	public static final String EXTRA_HIDDEN_USER = "EXTRA_HIDDEN_USER";

	/**
	 * Read by getMaxSelectedNum with a default of -1, meaning no limit; only the second start
	 * overload sets it.
	 */
	public static final String EXTRA_SELECTED_MAX_NUM = "EXTRA_SELECTED_MAX_NUM";

	/**
	 * Request code that onActivityResult handles itself; any other code is only passed to the
	 * superclass.
	 */
	private static final int REQUEST_CODE_SELECT_USERS = 1;

	/**
	 * Current picks, shared by all selection and confirm paths: selectChange appends, removeUser
	 * removes, selectAll replaces the whole list, and isUserSelected, refreshComfirmView and every
	 * confirm handler read it.
	 */
	private ArrayList<IUser> selectedUsers;

	/**
	 * Bottom bar holding the count and the confirm button; it is visible only for the
	 * delete-member, kick-admin, honour-select and add-admin tokens.
	 */
	private View confirmView;

	private TextView selectNum;

	private TextView confirmBtn;

	/**
	 * Key under which the tapped user is returned to the caller for the two @-mention tokens.
	 */
	public static final String RESULT_USER_AT_ENTITY = "result_user_at_entity";

	/**
	 * Chooses between admin management (AMDIN_TYPE, 0, the default), black list (1) and white list
	 * (2). It changes behaviour only for the add_admin and kick_admin tokens.
	 */
	public static final String EXTRA_BANNED_TYPE = "extra_banned_type";
	public static final int AMDIN_TYPE = 0;
	public static final int BANNED_BLACK_LIST = 1;
	public static final int BANNED_WHITE_LIST = 2;
	/**
	 * Operation names passed to setBannedBlackList and setBannedWhiteList: processAddAdminConfirm
	 * uses the add values and processDelAdminConfirm the remove values.
	 */
	public static final String addBlackList = "addBlackList";
	public static final String removeBlackList = "removeBlackList";
	public static final String addWhiteList = "addWhiteList";
	public static final String removeWhiteList = "removeWhiteList";

	/**
	 * 打开该界面
	 * 
	 * @param context
	 * @param token
	 */
	public static void start(Context context, String chatGroupId, String token, List<String> hiddenUsers) {
		// The hidden-user list is cast to Serializable, so the list passed in must be a
		// serializable implementation such as ArrayList, or the cast throws ClassCastException.
		Intent intent = new Intent(context, ChooseMemberActivity.class);
        intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_HIDDEN_USER, (Serializable) hiddenUsers);
		context.startActivity(intent);
	}

	/**
	 * Same as the first overload but also sets a selection limit; with max 3, selectChange refuses
	 * a fourth user and shows a toast.
	 */
	public static void start(Context context, String chatGroupId, String token, int max, List<String> hiddenUsers) {
		Intent intent = new Intent(context, ChooseMemberActivity.class);
		intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
		intent.putExtra(EXTRA_TOKEN, token);
		intent.putExtra(EXTRA_HIDDEN_USER, (Serializable) hiddenUsers);
		intent.putExtra(EXTRA_SELECTED_MAX_NUM, max);
		context.startActivity(intent);
	}

	/**
	 * Used by openAddBlackList and openAddWhiteList with TOKEN_ADD_ADMIN, so the admin picker is
	 * reused to add members to a ban list.
	 */
	public static void start(Context context, String chatGroupId, String token, List<String> hiddenUsers, int bannedType) {
		Intent intent = new Intent(context, ChooseMemberActivity.class);
		intent.putExtra(EXTRA_CHAT_GROUP_ID, chatGroupId);
		intent.putExtra(EXTRA_TOKEN, token);
		intent.putExtra(EXTRA_HIDDEN_USER, (Serializable) hiddenUsers);
		intent.putExtra(EXTRA_BANNED_TYPE, bannedType);
		context.startActivity(intent);
	}

    /**
     * Copies the token, group id, @-all flag and banned type from the Intent into fragment
     * arguments, installs the fragment, then draws the confirm bar once so the count and disabled
     * button are right before any selection. selectedUsers is created first because
     * refreshComfirmView reads its size.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_member);
        setProgressCancelable(true);
        confirmView = findViewById(R.id.confirm_view);
        selectNum = (TextView) findViewById(R.id.select_num);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        selectedUsers = new ArrayList<IUser>();
        Bundle args = new Bundle();
        args.putString(EXTRA_TOKEN, getOperateType());
        // 群聊ID
        args.putString(EXTRA_CHAT_GROUP_ID, getChatGroupId());
        args.putBoolean(EXTRA_CAN_AT_ALL, getCanAll());
		args.putInt(EXTRA_BANNED_TYPE, getBannedType());
        changeFragment(args);
        refreshComfirmView();
    }

	/**
	 * Dismisses any progress dialog still showing after a confirm step, and hides the right-hand
	 * action zone for group ids that begin with "sgroup".
	 */
	@Override
	protected void onResume() {
		super.onResume();	
		dismissProgressDialog();
		if(getChatGroupId().startsWith("sgroup")){
			rightFuncZone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Defaults to true when the caller did not set EXTRA_CAN_AT_ALL.
	 */
	public Boolean getCanAll(){
        return getIntent().getBooleanExtra(EXTRA_CAN_AT_ALL, true);
    }
    
    public String getChatGroupId(){
        return getIntent().getStringExtra(EXTRA_CHAT_GROUP_ID);
    }

	public int getBannedType(){
		return getIntent().getIntExtra(EXTRA_BANNED_TYPE, AMDIN_TYPE);
	}

	/**
	 * Returns null when no hidden list was passed; isAlreadyExistsMembers checks for that before
	 * iterating.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getHiddenUsers() {
		return (List<String>) getIntent().getSerializableExtra(EXTRA_HIDDEN_USER);
	}

    /**
     * Reuses a fragment already registered under FRAGMENT_TAG_MEMEBER_CHOOSE only when it is
     * detached, and re-attaches it after setting the listener and mode again. In every other case
     * a new fragment with the given arguments replaces the container's content.
     */
    private void changeFragment(Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ChooseMemberFragment fragmentCache = (ChooseMemberFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_MEMEBER_CHOOSE);
        // The reattached fragment keeps its earlier arguments; args is applied only to a newly
        // created fragment.
        if (fragmentCache != null && fragmentCache.isDetached()) {
        	fragmentCache.setUserSelectListener(this);
			chooseUserMode(fragmentCache);
            transaction.attach(fragmentCache);
        } else {
            ChooseMemberFragment fragment = new ChooseMemberFragment();
			chooseUserMode(fragment);
			fragment.setUserSelectListener(this);
            fragment.setArguments(args);
            transaction.replace(R.id.fragment_container, fragment, FRAGMENT_TAG_MEMEBER_CHOOSE);
        }
        transaction.commit();
    }

	/**
	 * Multi-select (setSelect true, setCustomClick false) is set for delete_member,
	 * honour_select_members, add_admin and kick_admin, which are the same tokens that show the
	 * confirm bar. All other tokens get single-tap mode, and those are the tokens onUserclick acts
	 * on.
	 */
	private void chooseUserMode(ChooseMemberFragment fragmentCache) {
		if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
			fragmentCache.setSelect(true);
			fragmentCache.setCustomClick(false);

		} else if (getOperateType().equals(TOKEN_ALL_MEMEBER)
				|| getOperateType().equals(TOKEN_SELECT_ALL_MEMEBER_MESSAGE)) {
			fragmentCache.setSelect(false);
			fragmentCache.setCustomClick(true);

		} else if (getOperateType().equals(TOKEN_OWNER_CHANGE)) {
			fragmentCache.setSelect(false);
			fragmentCache.setCustomClick(true);

		} else if (getOperateType().equals(TOKEN_AT_MEMBER)) {
			fragmentCache.setSelect(false);
			fragmentCache.setCustomClick(true);

		}// 荣耀榜多选成员
		else if (getOperateType().equals(TOKEN_HONOUR_SELECT_MEMBERS)) {
			fragmentCache.setSelect(true);
			fragmentCache.setCustomClick(false);

		} else if (getOperateType().equals(TOKEN_ADD_ADMIN)) {
			fragmentCache.setSelect(true);
			fragmentCache.setCustomClick(false);

		}else if(getOperateType().equals(TOKEN_KICK_ADMIN)) {
			fragmentCache.setSelect(true);
			fragmentCache.setCustomClick(false);

		}else if(getOperateType().equals(TOKEN_BANNED_ALL_MEMBERS) ||
				getOperateType().equals(TOKEN_NOT_BANNED_ALL_MEMBERS)) {
			fragmentCache.setSelect(false);
			fragmentCache.setCustomClick(true);
		}
		else {
			fragmentCache.setSelect(false);
			fragmentCache.setCustomClick(true);
		}
	}

	/**
	 * Every comparison in this class calls equals on this value, so the launching Intent must
	 * carry EXTRA_TOKEN.
	 */
	public String getOperateType() {
        return getIntent().getStringExtra(EXTRA_TOKEN);
    }
    
    /**
     * 最多可选的成员数目，-1 表示不限制
     * @return
     */
    public int getMaxSelectedNum(){
        // -1 means unlimited. Any other value is compared with selectedUsers.size() in
        // selectChange and selectAll, and is shown in the add-admin confirm text.
        return getIntent().getIntExtra(EXTRA_SELECTED_MAX_NUM, -1);
    }
    
    /**
     * Starts from the all-member title and overrides it per token. Owner change picks its title
     * depending on whether the group is a team group. add_admin picks black-list, white-list or
     * admin wording from the banned type. kick_admin keeps the all-member title for both ban
     * lists.
     */
    @Override
    protected Object getTopbarTitle() {
		String strTopbar = getString(R.string.group_all_member);
        if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
			strTopbar = getString(R.string.group_all_member);
        } else if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
			strTopbar = getString(R.string.group_all_member);
        } else if (getOperateType().equals(TOKEN_SELECT_ALL_MEMEBER_MESSAGE)) {// 通过搜索群成员
			strTopbar = getString(R.string.group_search_message_by_member);
        } else if (getOperateType().equals(TOKEN_OWNER_CHANGE)) {
			strTopbar = JUMPHelper.isTeamChatGroup(getChatGroupId()) ? getString(R.string.change_group_owner_activity_title)
                    : getString(R.string.change_owner_activity_title);
        } else if (getOperateType().equals(TOKEN_AT_MEMBER) || getOperateType().equals(TOKEN_GROUP_AT_MEMBER)) {
			strTopbar = getString(R.string.at_memebr_choose_title);
        }// 荣耀榜多选成员
        else if (getOperateType().equals(TOKEN_HONOUR_SELECT_MEMBERS)) {
			strTopbar = getString(R.string.im_choose_member);
        } else if (getOperateType().equals(TOKEN_ADD_ADMIN)) {
			if(getBannedType() == BANNED_BLACK_LIST){
				strTopbar = getString(R.string.im_choose_black_baned_members);
			}else if(getBannedType() == BANNED_WHITE_LIST){
				strTopbar = getString(R.string.im_choose_white_baned_members);
			}else {
				strTopbar = getString(R.string.im_choose_add_admin);
			}
		} else if (getOperateType().equals(TOKEN_KICK_ADMIN)) {
			if(getBannedType() == BANNED_BLACK_LIST){
				strTopbar = getString(R.string.group_all_member);
			}else if(getBannedType() == BANNED_WHITE_LIST){
				strTopbar = getString(R.string.group_all_member);
			}else {
				strTopbar = getString(R.string.im_choose_kick_admin);
			}
        }else if (getOperateType().equals(TOKEN_BANNED_ALL_MEMBERS)){
			strTopbar = getString(R.string.banned_members);
        }else if (getOperateType().equals(TOKEN_NOT_BANNED_ALL_MEMBERS)){
			strTopbar = getString(R.string.im_not_banned_members);
		}
		return strTopbar;
    }

    /**
     * Returns one action class for the all-member and the two banned tokens, and null for every
     * other token.
     */
    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
		Class<?>[] pClasses=null;
		if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
			pClasses = new Class<?>[]{AddMemberFuc.class};
		} else if (getOperateType().equals(TOKEN_BANNED_ALL_MEMBERS)) {
			pClasses = new Class<?>[]{AddBannedMemberFuc.class};
		} else if (getOperateType().equals(TOKEN_NOT_BANNED_ALL_MEMBERS)) {
			pClasses = new Class<?>[]{AddNotBannedMemberFuc.class};
		}
		return pClasses;
	}

    /**
     * Runs once from init and again after every selection change. Each run resets visibility,
     * attaches a new click listener, and rewrites the count label and button text from
     * selectedUsers.size().
     */
    private void refreshComfirmView() {
		// 删除群成员，荣耀榜多选群成员
		if (getOperateType().equals(TOKEN_DETELE_MEMBER) || getOperateType().equals(TOKEN_KICK_ADMIN)
				|| getOperateType().equals(TOKEN_HONOUR_SELECT_MEMBERS)
				|| getOperateType().equals(TOKEN_ADD_ADMIN)) {
			confirmView.setVisibility(View.VISIBLE);
			confirmBtn.setOnClickListener(new AntiFastClickListener() {
				protected void onValidClick(View v) {
					// The progress dialog is posted to appear half a second after the tap, while
					// the matching confirm handler starts at once. The handlers dismiss the dialog
					// when they finish or when nothing is selected.
					confirmBtn.postDelayed(new Runnable() {
						public void run() {
							showProgressDialog("");
						}
					}, 500);
					if (getOperateType().equals(TOKEN_DETELE_MEMBER)) {
						processDelMembersConfirm();
					} else if (getOperateType().equals(TOKEN_KICK_ADMIN)) {// 删除管理员\屏蔽黑白名单成员
						processDelAdminConfirm();
					} else if (getOperateType().equals(TOKEN_HONOUR_SELECT_MEMBERS)) { // 荣耀榜多选成员
						processSelectMemberConfirm();
					} else if (getOperateType().equals(TOKEN_ADD_ADMIN)) { // 添加群管理员
						processAddAdminConfirm();
					}
				}
			});
		} else {
			confirmView.setVisibility(View.GONE);
		}

		// Count label, e.g. three picks produce im_already_select_memebr formatted with 3.
		if (selectNum != null) {
			selectNum.setText(getResources().getString(R.string.im_already_select_memebr,selectedUsers.size()));
		}

		if (confirmBtn != null) {
			if (getOperateType().equals(TOKEN_DETELE_MEMBER)
					|| getOperateType().equals(TOKEN_KICK_ADMIN)) {
                if (selectedUsers.size() > 0) {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num3, selectedUsers.size()));
                } else {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num4));
                }
            }else if (getOperateType().equals(TOKEN_HONOUR_SELECT_MEMBERS)) {
                if (selectedUsers.size() > 0 ) {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num, selectedUsers.size()));
                } else {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num5));
                }
            }else if (getOperateType().equals(TOKEN_ADD_ADMIN)) {
				// With a limit the text shows picks out of the maximum, e.g. 2 selected with max 5
				// formats im_already_confirm_num2 with (2, 5). A negative maximum other than -1 is
				// shown as 0.
				if(getMaxSelectedNum() == -1) {
					if (selectedUsers.size() > 0 ) {
						confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num, selectedUsers.size()));
					} else {
						confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num5));
					}
				}else {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num2, selectedUsers.size(),(getMaxSelectedNum() < 0 ? 0 : getMaxSelectedNum())));
				}
            }else{
                if (selectedUsers.size() > 0) {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num, selectedUsers.size()));
                } else {
					confirmBtn.setText(getResources().getString(R.string.im_already_confirm_num5));
                }
            }
			// The button is enabled only while at least one user is selected, so a confirm
			// normally starts with a non-empty list.
			confirmBtn.setEnabled(selectedUsers.size() > 0 ? true : false);
        }
    }

    /**
     * Linear scan by id; a null or empty id returns false without scanning.
     */
    @Override
    public boolean isUserSelected(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // compare with id
            for (IUser user : selectedUsers) {
                if (userId.equals(user.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles taps for the single-tap tokens; multi-select tokens fall through and nothing
     * happens. The profile paths pass the id through safeParseInt.
     */
    @Override
	public void onUserclick(IUser user) {
		// 查看资料
		if (getOperateType().equals(TOKEN_ALL_MEMEBER)) {
			RedirectHelper.startUserInfo(this, JUMPHelper.safeParseInt(user.getId()));
		// 搜索群成员
		} else if (getOperateType().equals(TOKEN_SELECT_ALL_MEMEBER_MESSAGE)) {
			// Opens the message search screen for this group and the tapped member: group id and
			// name, type "groupchat", and search type -1.
			YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
			Intent intent = new Intent(context, SearchMessageDetailActivity.class);
			intent.putExtra("CHAT_GROUP", getChatGroupId());
			intent.putExtra("CHAT_GROUP_NAME", chatGroup.getName());
			intent.putExtra("CHAT_GROUP_TYPE", "groupchat");
			intent.putExtra("SEARCH_MEMBER_ID", user.getId());
			intent.putExtra("SEARCH_TYPE", -1);
			context.startActivity(intent);
		// 转让群
		} else if (getOperateType().equals(TOKEN_OWNER_CHANGE)) {
			YYIMSessionManager yySessionMgr = YYIMSessionManager.getInstance();
			// Tapping yourself does nothing. For anyone else, team groups go through the transfer
			// dialog with a numeric member id, and ordinary groups through the chat-manager owner
			// change.
			if (!user.getId().equals(yySessionMgr.getUserId())) {
				//转让群主
				if (JUMPHelper.isTeamChatGroup(getChatGroupId())) {
					showTransferDialog(user.getName(), JUMPHelper.safeParseInt(user.getId()));
				} else {
					showChangeOwnerDialog(getChatGroupId(), user);
				}
			}
		}
		//@人
		else if (getOperateType().equals(TOKEN_AT_MEMBER) || getOperateType().equals(TOKEN_GROUP_AT_MEMBER)) {
			// Puts the tapped user into the launching Intent and returns it with RESULT_OK. The
			// user object is cast to Serializable for the bundle.
			Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(RESULT_USER_AT_ENTITY, (Serializable) user);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }else if(getOperateType().equals(TOKEN_BANNED_ALL_MEMBERS) ||
				getOperateType().equals(TOKEN_NOT_BANNED_ALL_MEMBERS)){
			RedirectHelper.startUserInfo(this, JUMPHelper.safeParseInt(user.getId()));
		}
		
	}
    
	/**
	 * Adding succeeds only when there is no limit or the list is still below it, and the user is
	 * not already selected. With max 2 and 2 picks, a toast appears and false is returned. A
	 * duplicate also returns false. Removal always returns true. In every case the function view
	 * and confirm bar are refreshed through runOnUiThread, which runs the Runnable at once when
	 * already on the UI thread.
	 */
	@Override
	public boolean selectChange(IUser user, boolean isAdd) {
		boolean result = true;
		if (isAdd) {
			if (getMaxSelectedNum() == -1 || getMaxSelectedNum() > selectedUsers.size()) {
				if (!isUserSelected(user.getId())) {
					selectedUsers.add(user);
				} else {
					result = false;
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_max_select_user_tip, String.valueOf(getMaxSelectedNum())));
					}
				});
				result = false;
			}
		} else {
			removeUser(user.getId());
		}

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 刷新外部按钮总数
				refreshFuncView();
				// 刷新确定view
				refreshComfirmView();
			}
		});

		return result;
    }

    /**
     * Adding takes the caller's list object as the new selection. Clearing starts a fresh empty
     * list. The limit check uses the count held before the call, e.g. max 5 with 2 picks accepts
     * the incoming list whatever its size. Refusal returns false and skips the refresh.
     */
    @Override
    public boolean selectAll(ArrayList<IUser> selectedUsers, boolean isAdd) {
        boolean ret = true;
        if (!isAdd || getMaxSelectedNum() == -1 || getMaxSelectedNum() > this.selectedUsers.size()) {
            if (isAdd) {
                this.selectedUsers = selectedUsers;
            } else {
                this.selectedUsers = new ArrayList<IUser>();
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 刷新外部按钮总数
                    refreshFuncView();
                    // 刷新确定view
                    refreshComfirmView();
                }
            });
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void changeFragment(UserFragment fragment, String tagFragment) {

    }

	/**
	 * True when userid appears in the hidden-user list from the Intent. userid must not be null
	 * when a hidden list is present, because equals is called on it.
	 */
	@Override
	public boolean isAlreadyExistsMembers(String userid) {
		if (getHiddenUsers() != null) {
			// compare with id
			for (String memeberId : getHiddenUsers()) {
				if (userid.equals(memeberId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prepares a bundle for the SELECT_CONTACTS dispatch and registers a selector id built from
	 * the current time. In one mode the existing member ids are sent as Integers, so a non-numeric
	 * member id makes Integer.valueOf throw NumberFormatException. In the other mode the current
	 * members are sent as SimpleSelectUser entries, with the group's maximum member count when it
	 * is positive.
	 */
	public void openInviteUser() {
		Bundle bundle = new Bundle();
		String selectId = String.valueOf(System.currentTimeMillis());
		startSelectUser(selectId);
		List<YYChatGroupMember> sunMembers = YYIMChatManager.getInstance().getChatGroupMemberByid(getChatGroupId());
		if (ESNUrlConstants.ISYINGXIAO) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (YYChatGroupMember member : sunMembers) {
				ids.add(Integer.valueOf(member.getId()));
			}
			bundle.putString("title", getString(R.string.im_select_workmate));
			bundle.putInt("type", 1003);
			bundle.putString("return_way", "ids");
			bundle.putInt("owner", UserInfoManager.getInstance().getMuserId());
			bundle.putIntegerArrayList("selectIds", ids);
		} else {
			// The else branch registers the same selector id again, this time with the current
			// member list, and sets extra_selected_del to false.
			bundle.putInt("model", 1);
			YYChatGroup chatGroup = YYIMChatManager.getInstance().getChatGroupById(getChatGroupId());
			if (chatGroup.getMaxMemberCount() > 0) {
				bundle.putInt("max_num", chatGroup.getMaxMemberCount());
			}

			List<ISelectUser> list = new ArrayList<ISelectUser>();
			for (YYChatGroupMember member : sunMembers) {
				SimpleSelectUser selectUser = new SimpleSelectUser();
				selectUser.setAvatar(member.getIcon());
				selectUser.setId(member.getId());
				selectUser.setName(member.getName());
				list.add(selectUser);
			}

			// 是否可以删除选中人员
			bundle.putBoolean("extra_selected_del", false);
			startSelectUser(selectId, list);
		}
		// When the group id yields a positive qzid, scope 3 and that id are added so the contact
		// picker is filtered to that space.
		bundle.putString("extra_selector_id", selectId);
		// 过滤选择群成员范围
		if (JUMPHelper.getQzid(getChatGroupId()) > 0) {
			bundle.putInt("extra_scope", 3);
			bundle.putInt("extra_space_id", JUMPHelper.getQzid(getChatGroupId()));
		}
		// The dispatcher hands back the Intent to launch; the result is requested with the
		// superclass's REQUEST_SELECT_USER code, not REQUEST_CODE_SELECT_USERS.
		DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, this, bundle, new IJumpCallBack() {
			@Override
			public void onJump(Intent intent) {
				startActivityForResult(intent, REQUEST_SELECT_USER);
			}
		});
	}

	/**
	 * After the superclass handles the result, a non-empty selection is turned into ids and sent
	 * as a group invitation. Success finishes the activity on the UI thread and an error toasts
	 * the server message. A null or empty result does nothing more.
	 */
	@Override
	protected void processUserSelect(List<ISelectUser> result) {
		super.processUserSelect(result);
		if (result != null) {
			if (result.size() > 0) {
				List<String> memeberIds = new ArrayList<String>();
				for (ISelectUser user : result) {
					memeberIds.add(user.getId());
				}
				YYIMChatManager.getInstance().invitationUser(getChatGroupId(), memeberIds, new YYIMCallBack() {
					@Override
					public void onSuccess(Object object) {
						ChooseMemberActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});

					}

					@Override
					public void onProgress(int progress, String msg) {
					}

					@Override
					public void onError(int errCode, final String errMsg) {
						ChooseMemberActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showShort(ChooseMemberActivity.this, errMsg);
							}
						});

					}
				});
			}
		}
	}

	/**
	 * For REQUEST_CODE_SELECT_USERS with RESULT_OK, reads a comma-separated id string from "ids"
	 * or "data" depending on the mode, e.g. "12,34" becomes ["12","34"], and invites those ids. An
	 * empty string invites no one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECT_USERS:
			if (resultCode == RESULT_OK) {
				String data1 = "";
				if (ESNUrlConstants.ISYINGXIAO) {
					data1 = data.getStringExtra("ids");
				} else {
					data1 = data.getStringExtra("data");
				}
				if (!TextUtils.isEmpty(data1)) {
					String[] result_ids = data1.split(",");
					List<String> memeberIds = Arrays.asList(result_ids);
					YYIMChatManager.getInstance().invitationUser(getChatGroupId(), memeberIds, new YYIMCallBack() {
						@Override
						public void onSuccess(Object object) {
							ChooseMemberActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}

						@Override
						public void onProgress(int progress, String msg) {
						}

						@Override
						public void onError(int errCode, final String errMsg) {
							ChooseMemberActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showShort(ChooseMemberActivity.this, errMsg);
								}
							});

						}
					});

				}
			}
			break;
		}
	}

	/**
	 * Keeps the last entry whose id matches and removes it. If nothing matches, remove is called
	 * with null, which changes nothing unless the list holds a null entry.
	 */
	private void removeUser(String id) {

        if (!TextUtils.isEmpty(id)) {
            IUser user = null;

            // compare with id
            for (IUser memeber : selectedUsers) {
                if (id.equals(memeber.getId())) {
                    user = memeber;
                }
            }

            selectedUsers.remove(user);
        }
    }

	/**
	 * Asks for confirmation, then calls changeGroupOwner with the tapped user's id; success
	 * finishes the activity and failure toasts the error message. Both callbacks go through
	 * runOnUiThread.
	 */
	private void showChangeOwnerDialog(final String chatgroupId, final IUser user) {
		new CustomDialog.Builder(this).setTitle(getString(R.string.change_owner_title)).setMessage(getString(R.string.change_owner_msg, user.getName()))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	YYIMChatManager.getInstance().changeGroupOwner(chatgroupId, user.getId(), new YYIMCallBack() {

					@Override
					public void onSuccess(Object result) {
						ChooseMemberActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String msg) {
						
					}

					@Override
					public void onError(int errCode, final String errMsg) {
						ChooseMemberActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showShort(ChooseMemberActivity.this, errMsg);
							}
						});
						
					}
				});
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
	}

	// 转让群提示
    private void showTransferDialog(String nickname, final int member_id) {
		// On confirmation, transfers the team group using the team id and qzid taken from the
		// group id. On success it broadcasts "intent.action.group.exit", sets RESULT_OK and
		// finishes; onCallback shows any server error by its tip level.
		new CustomDialog.Builder(this).setTitle(getString(R.string.group_transfer_title))
				.setMessage(getString(R.string.group_transfer_tip, nickname)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						GroupHandler.getInstance().transferGroup(JUMPHelper.getTeamId(getChatGroupId()), JUMPHelper.getQzid(getChatGroupId()), member_id, new YYResultCallBack() {
							@Override
							public void onCallback(Jmodel jmodel) {
								HttpResultUtil.showErrorByTipLevel(ChooseMemberActivity.this, jmodel);
							}

							@Override
							public void onPreExecute() {

							}

							@Override
							public void onSuccess(Object object) {
								sendBroadcast(new Intent("intent.action.group.exit"));
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * 处理添加管理员
	 */
	private void processAddAdminConfirm() {
		// Splits on banned type: the black or white list gets the ids with the add operation, and
		// the admin type adds admins. With nothing selected it dismisses the progress dialog and
		// shows a prompt toast.
		if (selectedUsers != null && selectedUsers.size() > 0) {

			List<String> list = new ArrayList<>();
			for (IUser user : selectedUsers) {
				list.add(user.getId());
			}
			if (getBannedType() == BANNED_BLACK_LIST){
				if(getOperateType().equals(TOKEN_ADD_ADMIN)){
					addBannedBlackList(list, addBlackList);
				}
			}else if(getBannedType() == BANNED_WHITE_LIST){
				if(getOperateType().equals(TOKEN_ADD_ADMIN)){
					addBannedWhiteList(list, addWhiteList);
				}
			}else {
				//系统群
				if (JUMPHelper.isTeamChatGroup(getChatGroupId())) {
					// Joins the ids with commas and no leading comma: the first id is appended
					// bare because memberIds is still empty, so "7" then "9" give "7,9".
					String memberIds = "";
					for (IUser user : selectedUsers) {
						memberIds = TextUtils.isEmpty(memberIds)?memberIds+user.getId():memberIds+","+user.getId();
					}
					addTeamAdmin(memberIds);

				} else {
					List<String> selectedMemberIds = new ArrayList<String>();
					for (IUser user : selectedUsers) {
						selectedMemberIds.add(user.getId());
					}
					//普通群聊
					addChatGroupAdmin(selectedMemberIds);
				}
			}


		} else {
			dismissProgressDialog();
			ToastUtil.showShort(this, getString(R.string.im_select_member));
		}

	}

	/**
	 * 添加群管理员
	 *
	 * @param list 欲添加的管理员列表
	 */
	private void addChatGroupAdmin(List<String> list) {

		// Assigns chat-group admins by id list. Both outcomes dismiss the dialog on the UI thread,
		// and only success sets RESULT_OK and finishes.
		ChatGroupHandler.getInstance().assignChatGroupAdmin(getChatGroupId(), list, new YYIMCallBack() {
			@Override
			public void onSuccess(Object object) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_add_success));
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String msg) {

			}

			@Override
			public void onError(int errCode, String errMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_add_error));
					}
				});

			}
		});
	}

	/**
	 * 添加系统群管理员
	 *
	 * @param selectedMemberIds 欲添加的管理员列表
	 */
	private void addTeamAdmin(String selectedMemberIds) {

		// Adds team-group admins from the comma-joined id string. onCallback shows the server
		// error and dismisses the dialog; onSuccess dismisses, sets RESULT_OK and finishes.
		GroupHandler.getInstance().addGroupAdmin(JUMPHelper.getTeamId(getChatGroupId()), JUMPHelper.getQzid(getChatGroupId()), selectedMemberIds, new YYResultCallBack<Jmodel>() {
			@Override
			public void onCallback(Jmodel jmodel) {
				HttpResultUtil.showErrorByTipLevel(ChooseMemberActivity.this, jmodel);
				dismissProgressDialog();
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(Jmodel jmodel) {
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	/**
	 * 添加或移除黑名单
	 *
	 * @param list
	 * @param operateType
	 */
	private void addBannedBlackList(List<String> list, String operateType) {

		// Sends the id list with the add or remove operation name. Success dismisses the dialog,
		// sets RESULT_OK and finishes; error toasts the server message on the UI thread.
		ChatGroupHandler.getInstance().setBannedBlackList(getChatGroupId(), list, operateType, new YYIMCallBack<String>() {

			@Override
			public void onProgress(int progress, String msg) {

			}

			@Override
			public void onSuccess(String result) {
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(int errCode, final String errMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.showShort(ChooseMemberActivity.this, errMsg);
					}
				});
			}
		});
	}
	/**
	 * 添加或移除白名单
	 *
	 * @param list
	 * @param operateType
	 */
	private void addBannedWhiteList(List<String> list, String operateType) {

		// White-list counterpart of addBannedBlackList, with the same success and error handling.
		ChatGroupHandler.getInstance().setBannedWhiteList(getChatGroupId(), list, operateType, new YYIMCallBack<String>() {

			@Override
			public void onProgress(int progress, String msg) {

			}

			@Override
			public void onSuccess(String result) {
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(int errCode, final String errMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.showShort(ChooseMemberActivity.this, errMsg);
					}
				});
			}
		});
	}

	/**
	 * 处理荣耀榜群成员
	 */
	private void processSelectMemberConfirm() {
		// Returns the selected users to the caller under "selectUsers" in the launching Intent;
		// nothing is sent to a server.
		if (selectedUsers != null && selectedUsers.size() > 0) {
			this.dismissProgressDialog();
			getIntent().putExtra("selectUsers", selectedUsers);
			setResult(RESULT_OK, getIntent());
			finish();
		} else {
			dismissProgressDialog();
			ToastUtil.showShort(this, getString(R.string.im_select_member));
		}
	}

	/**
	 * 处理删除管理员
	 */
	private void processDelAdminConfirm(){
		// The ids are collected before the banned-type check. The two ban-list branches pass them
		// on with the remove operation and no size check, while the admin branch checks for an
		// empty list first. The confirm button is disabled while nothing is selected.
		List<String> list = new ArrayList<>();
		for (IUser user:selectedUsers){
			list.add(user.getId());
		}
		if (getBannedType() == BANNED_BLACK_LIST){
			if(getOperateType().equals(TOKEN_KICK_ADMIN)){
				addBannedBlackList(list, removeBlackList);
			}
		}else if(getBannedType() == BANNED_WHITE_LIST){
			if(getOperateType().equals(TOKEN_KICK_ADMIN)){
				addBannedWhiteList(list, removeWhiteList);
			}
		}else {
			if (selectedUsers != null && selectedUsers.size() > 0) {
				//系统群
				if (JUMPHelper.isTeamChatGroup(getChatGroupId())) {
					String memberIds = "";
					for (IUser user : selectedUsers) {
						memberIds = TextUtils.isEmpty(memberIds)?memberIds+user.getId():memberIds+","+user.getId();
					}
					delTeamMembers(memberIds);

				} else {
					List<String> selectedMemberIds = new ArrayList<String>();
					for (IUser user : selectedUsers) {
						selectedMemberIds.add(user.getId());
					}
					//普通群聊
					delChatGroupAdmin(selectedMemberIds);
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showShort(this, getString(R.string.im_select_member));
			}
		}
	}

	/**
	 * 删除群管理员
	 *
	 * @param selectedMemberIds 欲删除的管理员列表
	 */
	private void delChatGroupAdmin(List<String> selectedMemberIds) {
		// Removes admin rights by id list. Both outcomes dismiss the dialog on the UI thread, and
		// only success sets RESULT_OK and finishes.
		ChatGroupHandler.getInstance().delChatGroupAdmin(getChatGroupId(), selectedMemberIds, new YYIMCallBack() {
			@Override
			public void onSuccess(Object object) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_del_success));
						setResult(RESULT_OK);
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String msg) {

			}

			@Override
			public void onError(int errCode, String errMsg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_del_error));
					}
				});

			}
		});
	}

	/**
	 * 删除系统群成员
	 *
	 * @param selectedMemberIds 欲删除的成员列表
	 */
	private void delTeamMembers(String selectedMemberIds) {

		// Deletes team-group members by comma-joined ids. On success it broadcasts
		// "intent.action.group.modified" before setting RESULT_OK and finishing.
		GroupHandler.getInstance().delGroupMembers(JUMPHelper.getTeamId(getChatGroupId()), JUMPHelper.getQzid(getChatGroupId()), selectedMemberIds, new YYResultCallBack<Jmodel>() {
			@Override
			public void onCallback(Jmodel jmodel) {
				HttpResultUtil.showErrorByTipLevel(ChooseMemberActivity.this, jmodel);
				dismissProgressDialog();
			}

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(Jmodel jmodel) {
				sendBroadcast(new Intent("intent.action.group.modified"));
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * 处理删除成员
	 */
	private void processDelMembersConfirm() {
		// Team groups get one comma-joined request through delTeamMembers; ordinary groups go to
		// delChatGroupMembers, which sends one request per user.
		if (selectedUsers != null && selectedUsers.size() > 0) {
			//系统群
			if (JUMPHelper.isTeamChatGroup(getChatGroupId())) {
				String memberIds = "";
				for (IUser user : selectedUsers) {
					memberIds = TextUtils.isEmpty(memberIds)?memberIds+user.getId():memberIds+","+user.getId();
				}

				delTeamMembers(memberIds);

			} else {

				//普通群聊
				delChatGroupMembers();
			}

		} else {
			dismissProgressDialog();
			ToastUtil.showShort(this, getString(R.string.im_select_member));
		}
	}

	/**
	 * 删除群成员
	 */
	private void delChatGroupMembers() {
        // Sends a separate kickMember call for each selected user. Each callback dismisses the
        // dialog and shows its own toast, and the first success sets RESULT_OK and finishes.
        for (IUser user : selectedUsers) {
			YYIMChatManager.getInstance().kickMember(getChatGroupId(), user.getId(), new YYIMCallBack() {

				@Override
				public void onSuccess(Object object) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_del_success));
							setResult(RESULT_OK);
							finish();
						}
					});
				}

				@Override
				public void onProgress(int progress, String msg) {

				}

				@Override
				public void onError(int errCode, String errMsg) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							ToastUtil.showShort(ChooseMemberActivity.this, getString(R.string.im_del_error));
						}
					});

				}
			});
        }
	}

	/**
	 * 添加黑名单
	 */
	public void openAddBlackList(){
		// Builds the hidden-user list from the current user plus every black-listed member with a
		// non-empty id, taken from the local provider, so isAlreadyExistsMembers excludes them in
		// the new picker.
		List<YYChatGroupMember> banneds = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedBlackListByGroupId((JUMPHelper.getFullId(getChatGroupId())));
		List<String> usedMembers = new ArrayList<>();
		usedMembers.add(YYIMSessionManager.getInstance().getUserId());
		if (banneds!=null){
			for (YYChatGroupMember member : banneds){
				if (!TextUtils.isEmpty(member.getUser().getId())) {
					usedMembers.add(member.getUser().getId());
				}
			}
		}

		// Relaunches this activity in add_admin mode with banned type 1, then finishes the current
		// instance so only the new picker stays open.
		start(ChooseMemberActivity.this, getChatGroupId(), TOKEN_ADD_ADMIN, usedMembers, BANNED_BLACK_LIST);
		finish();
	}

	/**
	 * 添加白名单
	 */
	public void openAddWhiteList(){
		// Same as openAddBlackList but reads the white list and relaunches with banned type 2.
		List<YYChatGroupMember> banneds = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryBannedWhiteListByGroupId((JUMPHelper.getFullId(getChatGroupId())));
		List<String> usedMembers = new ArrayList<>();
		usedMembers.add(YYIMSessionManager.getInstance().getUserId());
		if (banneds!=null){
			for (YYChatGroupMember member : banneds){
				if (!TextUtils.isEmpty(member.getUser().getId())) {
					usedMembers.add(member.getUser().getId());
				}
			}
		}

		start(ChooseMemberActivity.this, getChatGroupId(), TOKEN_ADD_ADMIN, usedMembers, BANNED_WHITE_LIST);
		finish();
	}
}
