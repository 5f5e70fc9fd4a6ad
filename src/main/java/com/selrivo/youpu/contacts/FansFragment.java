/*
 * Loads a paged list of fans, 10 per page, either for a member (type 6) or for a topic (type 7),
 * and shows it in the pull-to-refresh list provided by BaseContactsFragment. Pull-down reloads
 * from offset 0, and pull-up requests from the number of items already loaded. A response whose
 * message has what equal to 0 replaces the list and decides the empty view, while any other
 * response is appended. Tapping a row opens that user's info screen if allowed.
 */
package com.selrivo.youpu.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.FollowMemberAdapter;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fans list fragment
 */
public class FansFragment extends BaseContactsFragment {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TYPE = "type";
    private FollowMemberAdapter adapter;
    private int mId;
    /**
     * Only 6 or 7 triggers a request; any other value sends nothing.
     */
    private int mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            mId = extras.getInt(EXTRA_ID);
            mType = extras.getInt(EXTRA_TYPE);
        }
        adapter = new FollowMemberAdapter(getActivity());
        // The first request starts here, before the view exists; the adapter is attached to the
        // list in onCreateView.
        requestMembers(0, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        requestMembers(0, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        // Uses the loaded item count as the offset for the next page.
        requestMembers(adapter.getCount(), true);
    }

    protected void requestMembers(int offset, boolean refresh) {
        // Cancels any request still running so that only the latest task is held in task.
        if (task != null) {
            task.cancel(true);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", String.valueOf(10));
        // page = ceil(offset / 10) + 1: offset 0 gives page 1, offset 10 gives page 2, offset 15
        // gives ceil(1.5) + 1 = 3.
        int page = (int) Math.ceil((float) offset / 10) + 1;
        params.put("page", String.valueOf(page));

        if (mType == 6) {
            params.put("member_id", String.valueOf(mId));
            task = MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset, refresh),
                    ESNConstants.InvokeRequestCategory.USER,
                    ESNConstants.RequestInterface.INVOKE_USER_GET_FANSLIST_IN_QZ2, params, this);

        } else if (mType == 7) {
            params.put("topic_id", String.valueOf(mId));
            // From page 2 on, if data is loaded, the last item's key is sent. Otherwise the
            // current time in milliseconds is used.
            String key = (adapter.getData() != null && adapter.getData().size() > 0 && page > 1)
                    ? adapter.getData().get(adapter.getCount() - 1).getKey() : String.valueOf(System.currentTimeMillis());
            params.put("key", key);
            task = MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset, refresh),
                    ESNConstants.InvokeRequestCategory.TOPIC,
                    ESNConstants.RequestInterface.INVOKE_TOPIC_GET_FANS_LIST, params, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped user's id goes out as member_id, and startIfAllowed decides whether the
        // screen opens.
        UserData item = (UserData) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        intent.putExtra("member_id", item.getId());
        UserInfoActivity.startIfAllowed(getActivity(), intent);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestApi, String result) {
        super.onPostExecute(taskMessage, requestApi, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // parserResult, from the base class, turns the "data" field into users; it may return
            // null.
            List<UserData> insertUsers = parserResult(jsonObject.optString("data"));

            if (taskMessage.what ==0) {
                if (insertUsers  == null || insertUsers.size() == 0) {
                    // Viewing your own fans as a member gets a dedicated empty tip; every other
                    // empty case shows the generic one.
                    if (mType == 6 && mId == UserInfoManager.getInstance().getMuserId()) {
                        mEmptyView.setEmptyDesc(R.string.fans_empty_second_tip);
                        mEmptyView.setTipTextId(R.string.fans_empty);
                        mEmptyView.setTipImage(R.drawable.icon_heart);
                    } else {
                        mEmptyView.setEmptyDesc("");
                        mEmptyView.setTipTextId(R.string.common_empty_txt);
                        mEmptyView.setTipImage(R.drawable.icon_common);
                    }
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }

                // Replaces the data even when the list is null or empty.
                adapter.setData(insertUsers);
            } else {
                adapter.addData(insertUsers);
                mEmptyView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Guarded because listView may not exist yet, since the first request is sent from
        // onCreate.
        if(listView != null) {
            listView.onRefreshComplete();
        }
    }
}
