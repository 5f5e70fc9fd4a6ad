/*
 * Shows one of several contact and member lists in a single screen, picking the fragment and the
 * nav bar setup from an integer type passed in the launching Intent. init reads the extras into a
 * ContactsSelectDatas object, switches on the type to attach a fragment, and builds a
 * GroupMemberPresenter. The nav bar's right button, routed through mAntiFastClickListener, then
 * opens an invite screen, starts member selection for a result, asks the presenter to add
 * special-follow members, or returns to MainActivity. A selection result is sent to the server
 * with MAsyncTask, and onPostExecute re-runs init with the stored saved state when the server
 * reports success.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.follow.SpecialFollowFragment;
import com.selrivo.youpu.contacts.groupmember.GroupMemberContract;
import com.selrivo.youpu.contacts.groupmember.GroupMemberPresenter;
import com.selrivo.youpu.contacts.invite.InviteActivity;
import com.selrivo.youpu.contacts.vo.ContactRefreshEvent;
import com.selrivo.youpu.contacts.vo.DeptList3RespBean;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.events.SpecialFollowEvent;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.listener.ShareCustomClickManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsGroupMemberActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener, INavBar {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_GROUP_NAME = "group_name";
    public static final String EXTRA_MEMBER_COUNT = "member_count";
    public static final String EXTRA_MSG = "extra_msg";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_SHOW_USER_DEPT_NAME = "extra_show_user_dept_name";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_CONTACTS_USER = "extra_contacts_user";
    /**
     * Both targets are stored as the enum's int values, so finish can compare the target's ordinal
     * against TARGET_TO_CHAT.
     */
    public static final int TARGET_TO_CHAT = ContactsSelectDatas.Target.USER_CHAT.getIntValue();
    public static final int TARGET_TO_USER_INFO = ContactsSelectDatas.Target.USER_INFO.getIntValue();
    /**
     * Every fragment attached through a fresh replace is tagged with this value, whatever its
     * class.
     */
    private final String FRAGMENT_TAG = "members";
    private final int REQUEST_CODE_ADD_MEMBER = 1;
    private final int REQUEST_CODE_ADD_SPECIAL_MEMBER = 2;
    private ContactsSelectDatas contactsSelectDatas;
    /**
     * Stays -1 when the Intent has no type extra. -1 matches no switch case, so no fragment is
     * attached.
     */
    private int type = -1;
    private int gId;
    private boolean isShowMsg;
    private SearchView searchView;
    private NavBar navBar;
    /**
     * Kept so that onPostExecute can call init again after members are added to a follow group.
     */
    private Bundle savedInstanceState; //to re-init after add
    private boolean mSearchState;
    /**
     * Read from the "no_dept" extra, default 0, and passed on to the selection data only for type
     * 4.
     */
    private int mNoDeptType;

    /**
     * Sets only type and id, so the group name, member count and other extras keep their defaults
     * in init: a null title, a count of -1 and the user-info target.
     */
    public static void start(Context context, int type, int id) {
        Intent intent = new Intent(context, ContactsGroupMemberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }
    //是否展示邀请组织成员
    private boolean mShowInvite;
    /**
     * Read from the "extra_space_id" extra, default 0. It is passed to the contacts and
     * subordinate fragments, to the invite permission check, and to the invite screen.
     */
    private int mSpaceId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.contacts_group);
        this.savedInstanceState = savedInstanceState;
        type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        String group = getIntent().getStringExtra(EXTRA_GROUP_NAME);

        int memberCount = getIntent().getIntExtra(EXTRA_MEMBER_COUNT, -1);

        isShowMsg = getIntent().getBooleanExtra(EXTRA_MSG, false);
        gId = getIntent().getIntExtra(EXTRA_ID, -1);
        mNoDeptType = getIntent().getIntExtra("no_dept", 0);

        String search_str = getIntent().getStringExtra("extra_search_str");
        mSearchState = getIntent().getBooleanExtra("extra_search_state", false);

        boolean showUserDeptName = getIntent().getBooleanExtra(EXTRA_SHOW_USER_DEPT_NAME, false);
        // When the extra is missing, the target defaults to the user-info screen rather than chat.
        int target = getIntent().getIntExtra(EXTRA_TARGET, TARGET_TO_USER_INFO);

        mSpaceId = getIntent().getIntExtra("extra_space_id", 0);
        searchView = (SearchView) findViewById(R.id.ll_contacts_search);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(group);

        navBar.setOnClickListener(mAntiFastClickListener);

        contactsSelectDatas = new ContactsSelectDatas();
        contactsSelectDatas.setGroupId(String.valueOf(gId));
        contactsSelectDatas.setSelectType(type);
        contactsSelectDatas.setShowUserDeptName(showUserDeptName);
        contactsSelectDatas.setTarget(target);

        setProgressCancelable(true);

        String extraNavLeftType = getIntent().getStringExtra("extra_nav_left_type");
        // Only the exact string "nav_left_type_both" changes the left side of the bar. Any other
        // value or null keeps the bar's own default.
        if ("nav_left_type_both".equals(extraNavLeftType)) {
            navBar.setLeftMode(NavBar.LeftMode.BOTH);
        }

        // Only types 4 and 12 pass this callback on. A breadcrumb click opens the department
        // screen for that breadcrumb's id, and an id that does not parse becomes 0. The my-team
        // and global-search events are ignored here.
        ContactsFragment.EventCallback contactCallback = new ContactsFragment.EventCallback() {

            @Override
            public void onDeptNavClick(DeptList3RespBean.DataBean.BreadcrumbBean breadcrumbBean) {
                ContactsGroupActivity.start(ContactsGroupMemberActivity.this, breadcrumbBean.getName(), StringUtil.parseInt(breadcrumbBean.getId(), 0), mSpaceId, false);
            }

            @Override
            public void onMyTeamClick() {
            }

            @Override
            public void onGlobalSearchClick() {
            }
        };

        // Every case gets mode 0. The follow, fans and subordinate cases also put in the id, and
        // most of them also put in the type, because those fragments receive no
        // ContactsSelectDatas.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);

        ContactsFragment contactsFragment = ContactsFragment.newInstance();
        contactsFragment.setSelectDatas(contactsSelectDatas);
        contactsFragment.setSpaceId(mSpaceId);
        //create fragment
        switch (type) {
            // Types 1, 2, 3 and 11 behave the same way: search is shown and no event callback is
            // attached.
            case 1: {
                contactsSelectDatas.setShowSearch(true);
                replaceFragment(contactsFragment, bundle);
            }
            break;
            case 2: {
                contactsSelectDatas.setShowSearch(true);
                replaceFragment(contactsFragment, bundle);
            }
            break;
            case 3: {
                contactsSelectDatas.setShowSearch(true);
                replaceFragment(contactsFragment, bundle);
            }
            break;
            case 4: {
                contactsSelectDatas.setShowSearch(true);
                contactsSelectDatas.setNoDeptType(mNoDeptType);
                contactsSelectDatas.setContactCallback(contactCallback);
                replaceFragment(contactsFragment, bundle, contactCallback);
                navBar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
                navBar.setRightMode(NavBar.RightMode.TEXT);
                // The invite permission is checked only when exactly one cached qz count exists
                // and gId is 0 or less, which includes the default -1. In every other case the
                // right button reads "close" straight away.
                if (QzCacheManager.getInstance().getQzCount() == 1 && gId <= 0) {
                    checkInvitePermission();
                } else {
                    navBar.setRightText(getString(R.string.close));
                }
            }
            break;
            case 5: {
                navBar.setTitle(R.string.follow);
                bundle.putInt("id", gId);
                bundle.putInt("type", 5);
                replaceFragment(new FollowFragment(), bundle);
            }
            break;
            case 6:
            case 7: {
                navBar.setTitle(R.string.fans);

                bundle.putInt("id", gId);
                bundle.putInt("type", type);
                replaceFragment(new FansFragment(), bundle);
            }
            break;
            case 9: {
                navBar.setTitle(R.string.follow_common);
                // The title indicator appears only when the common-follow list belongs to the
                // logged-in user.
                if (gId == UserInfoManager.getInstance().getMuserId()) {
                    navBar.showTitleIndicator();
                }

                bundle.putInt("id", gId);
                bundle.putInt("type", 9);
                replaceFragment(new FollowFragment(), bundle);
            }
            break;
            case 11: {
                contactsSelectDatas.setShowSearch(true);
                replaceFragment(contactsFragment, bundle);
            }
            break;
            case 12: {
                contactsSelectDatas.setShowSearch(true);
                contactsSelectDatas.setToChat(isShowMsg);
                contactsSelectDatas.setSearchState(mSearchState);
                contactsSelectDatas.setContactCallback(contactCallback);
                contactsSelectDatas.setSearchStr(search_str);
                replaceFragment(contactsFragment, bundle, contactCallback);
            }
            break;
            case 13: {
                navBar.setRightMode(NavBar.RightMode.TEXT);
                navBar.setRightText(getString(R.string.add));
                navBar.getRightTv().setTextColor(getResources().getColor(R.color.color_fa4f52));
                // A count of 0 or more is added to the title, so 12 gives the "all members" text
                // followed by "(12)". The default of -1 leaves the plain text.
                if (memberCount >= 0) {
                    navBar.setTitle(getString(R.string.all_members) + String.format("(%d)", memberCount));
                } else {
                    navBar.setTitle(getString(R.string.all_members));
                }
                searchView.setVisibility(View.VISIBLE);
                replaceFragment(contactsFragment, bundle);
            }
            break;
            case 15: {
                navBar.setTitle(R.string.subordinate_member);

                bundle.putInt("id", gId);
                SubordinateFragment subordinateFragment = new SubordinateFragment();
                subordinateFragment.setSpaceId(mSpaceId);
                replaceFragment(subordinateFragment, bundle);
            }
            break;
            case 18: {
                // The title gets a question-mark image, and a click on the title (nav_tv) opens
                // the follow guide page in the in-app browser.
                navBar.setTitleImage(R.drawable.question_mark);
                navBar.showTitleIndicator();

                navBar.setRightMode(NavBar.RightMode.TEXT);
                navBar.setRightText(getString(R.string.add));
                contactsSelectDatas.setShowSearch(false);

                SpecialFollowFragment specialFollowFragment = new SpecialFollowFragment();
                specialFollowFragment.setSelectDatas(contactsSelectDatas);
                replaceFragment(specialFollowFragment, bundle);
            }
            break;
            default:
                break;
        }

        // The presenter's view hands back this activity. When adding special-follow members ends,
        // it posts SpecialFollowEvent(2) on the default EventBus so that listeners can refresh.
        mGroupMemberPresenter = new GroupMemberPresenter(new GroupMemberContract.View() {
            @Override
            public Activity getActivity() {
                return ContactsGroupMemberActivity.this;
            }

            @Override
            public void onAddSpecialFollowMemberEnd() {
                EventBus.getDefault().post(new SpecialFollowEvent(2));
            }
        });
    }

    private void replaceFragment(Fragment fragment, Bundle bundle) {
        replaceFragment(fragment, bundle, null);
    }

    /**
     * Looks up an earlier fragment by the new fragment's class simple name. If one is found and is
     * not detached, it gets the new arguments and, for a ContactsFragment, the new callback (which
     * may be null), and is shown. Otherwise the new fragment replaces the container under
     * FRAGMENT_TAG.
     */
    private void replaceFragment(Fragment fragment, Bundle bundle, ContactsFragment.EventCallback callback) {
        try {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (oldFragment != null && !oldFragment.isDetached()) {
                oldFragment.setArguments(bundle);
                if (oldFragment instanceof ContactsFragment) {
                    ((ContactsFragment) oldFragment).setEventCallback(callback);
                }
                transaction.show(oldFragment);
            } else {
                fragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, fragment, FRAGMENT_TAG);
            }
            // Any exception from the lookup or the commit is printed and swallowed, so the
            // container keeps whatever it held before.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        if (contactsSelectDatas != null) {
            // The share click handler is cleared only for a chat target that was not flagged as
            // going to chat, and only when a handler is registered. super.finish runs in every
            // case.
            if (contactsSelectDatas.getTarget().ordinal() == TARGET_TO_CHAT) {
                if (!contactsSelectDatas.isToChat()) {
                    if (ShareCustomClickManager.getInstance().getShareCustomClick() != null) {
                        ShareCustomClickManager.getInstance().clear();
                    }
                }
            }
        }
        super.finish();
    }

    /*** 检查是否有邀请成员的权限*/
    private void checkInvitePermission() {
        UserInfoManager.getInstance().getHasInvitePermission(mSpaceId, new ResultCallback() {
            @Override
            public void onResult(int status, Object obj) {
                // obj holds the permission flag as an Integer. A null value, or a status that
                // ResultUtil rejects, counts the same as "no permission".
                Integer integer = (Integer) obj;

                if (ResultUtil.checkStatus(ContactsGroupMemberActivity.this, status, true) && integer != null) {
                    //1:支持的权限; 0:不支持的权限
                    if (1 == integer.intValue()) {
                        // Invite is shown only when the permission is 1 and the user is not on a
                        // third-party integration. In both other branches the argument works out
                        // to false whatever the integration state is.
                        showInvite(true & !UserInfoManager.getInstance().isOnIntegrated3rd());//添加第三方集成不展示邀请
                    } else {
                        showInvite(false & !UserInfoManager.getInstance().isOnIntegrated3rd());
                    }
                } else {
                    showInvite(false & !UserInfoManager.getInstance().isOnIntegrated3rd());
                }
            }
        });
    }

    /**
     * Owns mShowInvite, which the right-button handler checks before any type-specific action. The
     * button reads "invite" when true and "close" otherwise.
     */
    private void showInvite(boolean invite) {
        mShowInvite = invite;

        navBar.setRightMode(NavBar.RightMode.TEXT);
        if (invite) {
            navBar.setRightText(getString(R.string.invite));
        } else {
            navBar.setRightText(getString(R.string.close));
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String response) {
        super.onPostExecute(message, requestInterface, response);
        // The progress dialog is dismissed for every response, including responses for other
        // request kinds, which are ignored here.
        dismissProgressDialog();
        try {
            switch (requestInterface) {
                case INVOKE_USER_ADD_FOLLOW_GROUP_MEMBERS: {
                    JSONObject json = new JSONObject(response);
                    // A missing error_code reads as -1 and is handled as an error, showing the
                    // server's error_description as a toast.
                    int code = json.optInt("error_code", -1);
                    if (code == 0) {
                        init(savedInstanceState);
                    } else {
                        String errorDescription = json.optString("error_description");
                        ToastUtil.showToast(this, errorDescription);
                    }
                    // The OK result and the ContactRefreshEvent are sent after both success and
                    // error codes. Only a response that fails to parse as JSON skips them.
                    setResult(RESULT_OK, new Intent(this, ContactsGFollowSettingActivity.class));
                    EventBus.getDefault().post(new ContactRefreshEvent(true));
                }
                break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden after the default back handling has run.
        super.onBackPressed();
        Util.hideInputMethod(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Handles only clicks that the anti-fast-click wrapper lets through, and picks the action from
     * the clicked view's id. An id that is not listed does nothing.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
                case R.id.nav_left_bt: {
                    onBackPressed();
                }
                break;
                case R.id.nav_left_tv: {
                    // The text on the left side of the bar jumps back to MainActivity instead of
                    // only closing this screen.
                    backToContacts();
                }
                break;
                case R.id.nav_tv: {
                    switch (type) {
                        case 18:
                            String url = "https://follow-guide.example/html/activities/follow/index.html";
                            Intent intent = new Intent(ContactsGroupMemberActivity.this, WebBrowserActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case R.id.nav_right_tv: {
                    // An active invite permission outranks the type: even for type 13 or 18 the
                    // button opens the invite screen.
                    if (mShowInvite) {
                        //邀请
                        InviteActivity.startActivity(context, true, mSpaceId);
                    } else {
                        // Type 13 opens the selection screen in follow mode with model 1. Its
                        // result arrives in onActivityResult under REQUEST_CODE_ADD_MEMBER.
                        if (type == 13) {//添加关注组成员
                            Intent intent = new Intent(ContactsGroupMemberActivity.this, ContactsSelectActivity.class);
                            intent.setAction("intent.action.follow");
                            intent.putExtra("model", 1);
                            startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
                        } else if (type == 18) {
                            // The presenter does the adding, and its view callback posts the
                            // refresh event when it ends.
                            mGroupMemberPresenter.addSpecialFollowMember();
                        } else {
                            backToContacts();
                        }
                    }
                }
                break;
            }
        }
    };

    private GroupMemberPresenter mGroupMemberPresenter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the add-member request is handled. The "data" string from the
        // selection screen is sent unchanged as "mids", together with this group's id as "gid".
        if (RESULT_OK == resultCode && REQUEST_CODE_ADD_MEMBER == requestCode) {
            String selectedMembers = data.getStringExtra("data");
            Map<String, String> params = new HashMap<String, String>();
            params.put("gid", String.valueOf(gId));
            params.put("mids", selectedMembers);
            showProgressDialog("");
            // The response comes back through onPostExecute, which this activity handles as the
            // listener passed in here.
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_ADD_FOLLOW_GROUP_MEMBERS, params, this);
        }
    }

    @Override
    public void updateNavTitle(String title) {

    }

    private void backToContacts() {
        Intent intent = new Intent(this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it, this one included, are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The presenter is cleared before the activity is torn down, and the null check covers the
        // case where init never ran.
        if (mGroupMemberPresenter != null)
            mGroupMemberPresenter.clear();
        super.onDestroy();
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }
}
