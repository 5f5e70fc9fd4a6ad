/*
 * Lists the members of one group page by page, with a local search box. Page 0 is first read from
 * the database through a Loader. When nothing is stored, the page is fetched from the server; when
 * local data exists, the first server update page is fetched and replaces what is shown. Both
 * server calls stop once a successful response clears needUpdate. Pulling the list loads the next
 * local page and appends it, while searching queries the database on the thread pool and swaps the
 * adapter data; clearing the search restores the saved first page.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.db.GroupMemberInfo;
import com.galnovex.sns.im.entity.GroupMemberList;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.ui.widget.SearchBar;

import java.util.List;

import org.jump.util.StringUtils;

public class GroupAllMemberActivity extends MFragmentActivity2 implements LoaderManager.LoaderCallbacks<GroupMemberList>, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Intent key for the int group id; a missing value leaves gid at -1.
     */
    public static final String EXTAR_GROUP_ID = "group_id";

    /**
     * Rows per page for database and server requests; onRefresh divides by the literal 20, which
     * matches this value.
     */
    public static final int    PAGE_SIZE      = 20;

    private PullToRefreshListView  mGroupMemberlv;

    private GroupMemberAdapter     mGroupUserAdapter;

    private EmptyView           mEmptyView;

    private int                 gid;
    /**
     * True until a server request succeeds; while true, each finished load triggers a server
     * fetch.
     */
    private boolean             needUpdate     = true;
    /**
     * The page-0 list last set, kept so clearing a search can restore it.
     */
    private List<UserData> firstPageMemberList;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_all_member);
        mGroupMemberlv = (PullToRefreshListView) findViewById(R.id.lv_group_users);
        mGroupUserAdapter = new GroupMemberAdapter(this, R.layout.member_item);
        mGroupMemberlv.setAdapter(mGroupUserAdapter);
        mGroupMemberlv.setOnItemClickListener(this);
        mGroupMemberlv.setOnRefreshListener(this);
        mEmptyView = (EmptyView) findViewById(R.id.empty);

        gid = getIntent().getIntExtra(GroupAllMemberActivity.EXTAR_GROUP_ID, -1);

        final FrameLayout search_layout = (FrameLayout) findViewById(R.id.search_layout);
        // searchContent ignores null or empty text; clearClick goes back to the list showing only
        // the saved first page, dropping any appended pages.
        search_layout.addView(new SearchBar(this) {

            @Override
            public void searchContent(String str) {
                if(!StringUtils.isNullOrEmpty(str)){
                    getSearchList(str);
                }
            }

            @Override
            public void clearClick() {
                GroupAllMemberActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showMemberListView();
                        mGroupUserAdapter.setData(firstPageMemberList);
                    }
                });
            }

            @Override
            public boolean isImmediateSearch() {
                return true;
            }

            @Override
            public boolean isCancle() {
                return false;
            }

            @Override
            public int setHintContent() {
                return R.string.hint_contact_search_2;
            }
        }, 0);

        // Starts with the local page 0; what it returns decides in onLoadFinished whether the
        // server is asked.
        loadGroupMembersByPage(0);
        setProgressCancelable(true);
    }

    private void showMemberListView() {
        mGroupMemberlv.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * The searched text is inserted into no_search_content and the result rendered as HTML,
     * replacing the list with the empty view.
     */
    private void showEmptyView(String content) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, content)));
        mGroupMemberlv.setVisibility(View.GONE);
    }

    private void getSearchList(final String content) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Database query on a pool thread with no row limit (Integer.MAX_VALUE), filtered
                // by the search text; the result is applied on the main thread.
                final List<UserData> list = GroupMemberInfo.queryMemberListByType(String.valueOf(gid), 4, Integer.MAX_VALUE, content);
                GroupAllMemberActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (list != null && list.size() != 0) {
                            showMemberListView();
                            mGroupUserAdapter.setData(list);
                        } else {
                            showEmptyView(content);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row id as an index into the adapter data, then opens the user page for that
        // member's id converted with Integer.valueOf.
        RedirectHelper.startUserInfo(this,Integer.valueOf(mGroupUserAdapter.getData().get((int)id).getId()));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The next page index is the shown row count divided by 20, rounded up: 40 rows give page
        // 2, and 45 rows give page 3.
        loadGroupMembersByPage((int) Math.ceil(mGroupUserAdapter.getCount() / 20f));
    }

    private void loadGroupMembersByPage(int pageIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("gid", gid);
        bundle.putInt("page", pageIndex);
        startLoader(bundle);
    }

    private void startLoader(Bundle bundle) {
        // restartLoader with id 0 each time replaces any running or finished load with one for the
        // new bundle.
        getSupportLoaderManager().restartLoader(0, bundle, this);
    }

    /**
     * Reads one page of members from the database for the gid and page in the bundle, and keeps
     * the bundle so onLoadFinished can learn which page was loaded.
     */
    static class GroupMemberLoader extends MAsyncTaskLoader<GroupMemberList> {

        private int gid;
        private int page;
        private Bundle  bundle;

        public GroupMemberLoader(Context context, Bundle bundle) {
            super(context);
            this.gid = bundle.getInt("gid");
            this.page = bundle.getInt("page");
            this.bundle = bundle;
            // Marks its content as changed through the Loader onContentChanged hook as soon as it
            // is built.
            onContentChanged();
        }

        @Override
        public GroupMemberList loadInBackground() {
            return GroupHandler.getInstance().getGroupMemberListFromDbByPage(gid, page, PAGE_SIZE);
        }

        public Bundle getBundle() {
            return bundle;
        }

    }

    @Override
    public Loader<GroupMemberList> onCreateLoader(int id, Bundle bundle) {
        return new GroupMemberLoader(this, bundle);
    }

    @Override
    public void onLoadFinished(Loader<GroupMemberList> loader, GroupMemberList data) {
        // The pull-to-refresh indicator is reset for every result, even when nothing is shown.
        if (mGroupMemberlv != null) {
            mGroupMemberlv.onRefreshComplete();
        }
        if (loader instanceof GroupMemberLoader) {
            GroupMemberLoader mloader = (GroupMemberLoader) loader;
            int page = mloader.getBundle().getInt("page");
            // An empty local first page leads to a server fetch of page 0 while needUpdate holds;
            // any other result is shown if non-null and is then followed by the server update
            // request.
            if (page == 0 && data == null) {
                if(needUpdate){
                    getGroupMemberListByPage(page);
                }
            } else {
                if (data != null) {
                    setMemberAdapterData(data, page);
                }
                if(needUpdate){
                    getGroupUpdateList();
                }
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<GroupMemberList> loader) {
        mGroupUserAdapter.setData(null);
    }

    /**
     * Page 0 replaces the adapter contents and is remembered for search clearing; later pages are
     * appended.
     */
    private void setMemberAdapterData(GroupMemberList data, int page) {
        List<UserData> memberList = data.getAllMemberList();
        if (page == 0) {
            firstPageMemberList = memberList;
            mGroupUserAdapter.setData(memberList);
        } else {
            mGroupUserAdapter.addData(memberList);
        }
    }

    private void getGroupMemberListByPage(final int page) {
        // Server fetch of one page: the progress dialog is shown from onPreExecute via
        // runOnUiThread, errors reported in onCallback are shown by their tip level, and success
        // clears needUpdate before showing the page.
        GroupHandler.getInstance().getGroupMemberListByPage(gid, page, PAGE_SIZE, new YYResultCallBack<GroupMemberList>() {

            @Override
            public void onPreExecute() {
                GroupAllMemberActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.im_progress));
                    }
                });

            }

            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(GroupAllMemberActivity.this, jmodel);
            }

            @Override
            public void onSuccess(GroupMemberList data) {
                dismissProgressDialog();
                needUpdate = false;
                setMemberAdapterData(data, page);
            }
        });
    }
    private void getGroupUpdateList(){
        // Always asks for update page 0 and shows the result as page 0, so it replaces both the
        // shown list and the saved first page.
        GroupHandler.getInstance().getGroupUpdateListByPage(gid, 0, PAGE_SIZE, new YYResultCallBack<GroupMemberList>() {

            @Override
            public void onPreExecute() {
            }
            
            @Override
            public void onCallback(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(GroupAllMemberActivity.this, jmodel);
            }
            
            @Override
            public void onSuccess(GroupMemberList data) {
                needUpdate = false;
                setMemberAdapterData(data, 0);
            }
        });
    }

    private class GroupMemberAdapter extends CommonAdapter<UserData> {
        private AvatarManager mAvatarManager;

        public GroupMemberAdapter(Context context, int layoutId) {
            super(context, layoutId);
            AvatarBuild ab = new AvatarBuild(context);
            ab.setDefaultUserIcon().setAvatarRadius((int) context.getResources().getDimension(R.dimen.item_member_icon_size));
            mAvatarManager = ab.build();
        }

        @Override
        public void convert(ViewHolder helper, UserData item, int position) {
            // A contact record found by muid overrides the member's own name and avatar.
            UserData userInfo = ESNContactsInfo.queryUserById(item.getMuid());
            String userName = item.getName();
            String userAvatar = item.getAvatar();
            if(userInfo != null){
                userName = userInfo.getName();
                userAvatar = userInfo.getAvatar();
            }
            TextView userNameTV = ((TextView) helper.getView(R.id.member_name));
            userNameTV.setText(userName);
            // Avatar URLs are pointed at the middle size: '.../a.thumb.jpg' becomes
            // '.../a.middle.jpg' and '.../a' becomes '.../a.middle.jpg'; replace acts on every
            // occurrence of thumb.jpg, and an empty avatar is passed on unchanged.
            if (!TextUtils.isEmpty(userAvatar)) {
                if (userAvatar.endsWith("thumb.jpg")) {
                    userAvatar = userAvatar.replace("thumb.jpg", "middle.jpg");
                } else {
                    userAvatar += ".middle.jpg";
                }
            }
            mAvatarManager.loadAvatar(userName, userAvatar, (ImageView) helper.getView(R.id.member_icon));
            // The member_item layout has a checkbox, which this list hides on every row.
            helper.getView(R.id.checkbox).setVisibility(View.GONE);
        }

    }
}
