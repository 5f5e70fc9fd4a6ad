/*
 * Shows the current user's follow groups, with their member counts, in a pull-to-start refresh
 * list. requestFollows asks UserInfoApiManager for the groups. handleFollowResponse parses the
 * JSON array into FollowData, feeds FollowAdapter, caches the list and marks the host activity's
 * result OK. Reloads are triggered by view creation, pull-down, an OK result from a launched
 * activity, and a ContactRefreshEvent delivered through EventBus. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. The mode read from the arguments changes the
 * list layout, the adapter built for contacts, and what an item click does.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.ContactsAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsSimpleAdapter;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.selrivo.youpu.contacts.vo.ContactRefreshEvent;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 展示关注人列表
 */
public class ContactsGFollowFragment extends ContactsGroupFragment {
    /**
     * Used only when starting the settings activity; onActivityResult does not compare it and
     * reloads on any OK result.
     */
    private int REQUEST_CODE_SETTING = 0;
    public static final int MODE_BROWSE = 0;
    public static final int MODE_SETTING = 1; // 设置关注人分组

    public static final int MODE_BROWSE_NO_FOOT = 2;

    public static final int MODE_SELECT = 2;

    public static final String EXTRA_MODE = "mode";
    /**
     * Read once in onCreate from the EXTRA_MODE argument; defaults to browsing.
     */
    private int mMode = MODE_BROWSE;
    /**
     * Kept across onCreateView calls so the same view tree is returned; the setup below still
     * reruns each time.
     */
    private View rootView;
    private FollowAdapter followAdapter;
    private MAsyncTask task;
    private ContactsAdapter<UserData> mContactsAdapter;

    public static ContactsGFollowFragment newInstance() {
        return new ContactsGFollowFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt(EXTRA_MODE, MODE_BROWSE);
        }
        EventBus.getDefault().register(this);
        followAdapter = new FollowAdapter(getActivity());
        // Select mode wraps the parent's selectDatas in a selectable adapter; every other mode
        // gets a simple one.
        if(mMode == MODE_SELECT){
            mContactsAdapter = new UserSelectableAdapter(getActivity(),selectDatas);
        }else{
            mContactsAdapter = new ContactsSimpleAdapter(getActivity());
        }
    }

    public void requestFollows() {
        UserInfoApiManager.getUserFollowGroup(HttpManager.RequestPolicy.CACHE_AND_NET, "1", new RequestCallback() {

            @Override
            public void onResult(final int status, final Object response) {
                handleFollowResponse(status, (Jmodel) response);
            }

            @Override
            public void onStart() {
                showProgressDialog();
            }
        });
    }

    /**
     * Bails out when the activity is gone, since the empty view, dialogs and activity result all
     * need it.
     */
    protected void handleFollowResponse(final int status, final Jmodel jmodel) {
        if (!isActivityExist()) {
            return;
        }
        dismissProgressDialog();
        if (ResultUtil.checkStatus(ESNBaseApplication.getContext(), status)) {
            // Only error code "0" is treated as success. Other codes still reach the error tip and
            // refresh completion below.
            if ("0".equals(jmodel.getError_code())) {
                try {
                    String eventsJsonString = jmodel.getData().toString();
                    ArrayList<FollowData> list = new ArrayList<FollowData>();
                    JSONArray followArray = new JSONArray(eventsJsonString);
                    for (int i = 0; i < followArray.length(); i++) {
                        FollowData follow = new FollowData(followArray.optJSONObject(i));
                        list.add(follow);
                    }
                    // An empty reply shows the empty view but leaves the adapter's earlier items
                    // and the cache untouched.
                    if (list.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                        followAdapter.setItems(list);
                        // The cache entry is keyed by the current user's qz id and written only
                        // for non-empty lists.
                        DataCache.getInstance().putFollowList(UserInfoManager.getInstance().getQzId(), list);
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                    } else {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                }
            }
            // Runs for every response that passed the status check, whether or not it succeeded.
            HttpResultUtil.showErrorByTipLevel(getContext(), jmodel);
            // Null-checked because a reload from an event or activity result can arrive while no
            // list view is set.
            if (refreshLv != null) {
                refreshLv.onRefreshComplete();
            }
        } else if (refreshLv != null) {
            refreshLv.onRefreshComplete();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        // Follow groups are not searchable here, so the search box is always hidden.
        searchView.setVisibility(View.GONE);
        mEmptyView.setTipTextId(R.string.follow_empty_tip);
        mEmptyView.setTipImage(R.drawable.none_follow);
        mEmptyView.setActionBtnVisibility(View.GONE);
        if (mMode == MODE_SETTING || mMode == MODE_BROWSE_NO_FOOT) {
            if (mMode == MODE_BROWSE_NO_FOOT) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refreshLv.getLayoutParams();
                // Adds a bottom margin of nav_height so the list clears a navigation bar; the cast
                // assumes the list sits in a LinearLayout.
                params.bottomMargin = (int) getResources().getDimension(R.dimen.nav_height);
                refreshLv.setLayoutParams(params);
            }
        }
        refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLv.setAdapter(followAdapter);
        refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                requestFollows();
            }

        });
        requestFollows();
        return rootView;
    }

    class FollowAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * Null until the first successful load; getCount then reports 0.
         */
        List<FollowData> items;

        public FollowAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(final List<FollowData> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(final int position) {
            return getFollowData(position);
        }

        public FollowData getFollowData(final int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Ids are plain positions, so rows from this adapter never have a negative id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            FollowData item = getFollowData(position);
            ViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contacts_follow_group_list_item, parent, false);
                holder = new ViewHolder2();
                holder.nameView = (TextView) convertView.findViewById(R.id.contacts_list_item_name);
                holder.countView = (TextView) convertView.findViewById(R.id.num_tv);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.nameView.setText(item.getName());
            // Converted to a String because TextView.setText(int) would treat the number as a
            // string resource id.
            String num = String.valueOf(item.getUserNum());
            holder.countView.setText(num);

            return convertView;
        }

        /**
         * Cached on each row via setTag so recycled rows skip the findViewById lookups.
         */
        class ViewHolder2 {
            TextView nameView;
            TextView countView;
            ImageView avatarView;
        }

    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (mMode == MODE_SETTING) {
            FollowData item = (FollowData) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), ContactsGFollowSettingActivity.class);
            // The group is passed as its toString() form; the setting activity's OK result
            // triggers a reload in onActivityResult.
            intent.putExtra("follow_info", item.toString());
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        } else {
            // A negative adapter id opens the group manager; FollowAdapter's own rows have
            // non-negative ids and go to the parent's handler.
            if ((int) parent.getAdapter().getItemId(position) < 0) {
                Intent intent = new Intent(getActivity(), FollowGroupManagerActivity.class);
                startActivity(intent);
            } else {
                super.onItemClick(parent, view, position, id);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        requestFollows();
    }

    /**
     * Called by EventBus on the main thread for each posted ContactRefreshEvent; only events with
     * isRefresh set cause a reload.
     */
    public void onEventMainThread(final ContactRefreshEvent event) {
        if (event.isRefresh) {
            requestFollows();
        }
    }

    @Override
    public void onPreExecute(final MAsyncTask.TaskMessage msg, final ESNConstants.RequestInterface request) {
        // DO NOTHING
    }

    @Override
    public void onPostExecute(final MAsyncTask.TaskMessage msg, final ESNConstants.RequestInterface request, final String data) {
        // The task's data is ignored. Completion only closes the progress dialog and refresh
        // indicator, and only while the activity exists.
        if (isActivityExist()) {
            dismissProgressDialog();
            if (refreshLv != null) {
                refreshLv.onRefreshComplete();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so EventBus stops holding and calling a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

}
