/*
 * Lists subscription accounts page by page and, depending on type, lets the user open a chat, view
 * an account's info or toggle a subscription. onActivityCreated builds the adapter and loads page
 * 1. Pull-up, search edits and returning activities reset or advance page, then call getPubList,
 * which picks requestPubList for the normal and search types and getOperateList for the operate
 * type. Both requests parse the response inside the HTTP callback into the shared subscribeList
 * field and post updateAdapter to the main handler. type must be set through setSubscribeType
 * before the views and adapter are built.
 */
package com.selrivo.youpu.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.SubscribeAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.view.SearchView;
import com.selrivo.youpu.vo.SubscribeBean;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.activity.ChatActivity;
import com.galnovex.sns.im.activity.PubAccountInfoActivity;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.List;

/**
 * 订阅号
 */
public class SubscribeFragment extends ContactsGroupFragment {

    /**
     * Holds the last page parsed by either request; it is shared between the HTTP callbacks and
     * updateAdapter, and is null when the parsed model carries no data.
     */
    List<SubscribeBean> subscribeList;
    private SubscribeAdapter adapter;

    private int page = 1;
    private int type;//  0 没有任何操作  1 管理全部   2 搜索
    public static final int TYPE_NOMAL = 0;
    public static final int TYPE_OPERATE = 1;
    public static final int TYPE_SEARCH = 2;
    private boolean isFirst = true;

    /**
     * Kept across onCreateView calls, so the view hierarchy and its listeners are built only once
     * per fragment instance.
     */
    private View rootView;

    public static final int OPERATE_TYPE_DELETE = 0;
    public static final int OPERATE_TYPE_ADD = 1;
    /**
     * Passed to requestPubList for the normal and search types; the operate type always sends 0
     * instead.
     */
    private int qzId;

    public void setSubscribeType(int type) {
        this.type = type;
    }

    public void setQzId(int qzId) {
        this.qzId = qzId;
        Log.i(getClass().getSimpleName(), "setQzid=" + qzId);
    }

    /**
     * 16 comes back from PubAccountInfoActivity and 9 from ChatActivity, both started in this
     * class. Each reloads from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 16 always goes to getOperateList; with the operate type, qzId is replaced there
            // by 0.
            case 16:
                page = 1;
                getOperateList(page, qzId);
                break;
            case 9:
                page = 1;
                // Normal and search types reload the plain list, and operate reloads the managed
                // list.
                if (type == SubscribeFragment.TYPE_NOMAL || type == SubscribeFragment.TYPE_SEARCH) {
                    requestPubList(page, qzId);
                } else {
                    getOperateList(page, qzId);
                }
                break;
            // Code 8 reloads the plain list with qzId whatever the type.
            case 8:
                page = 1;
                requestPubList(page, qzId);
                break;
            default:
                break;
        }
    }

    /**
     * operate true subscribes and false unsubscribes; the progress dialog opens in onStart and is
     * dismissed when the result arrives.
     */
    private void subscribeItem(final String pubAccId, final boolean operate) {
        ContactsManager.getInstance().requestSubscribNum(pubAccId, operate, new RequestCallback() {
            @Override
            public void onResult(int status, Object result) {
                handleSubscribeResult(status, (BaseRespBean) result);
            }

            public void handleSubscribeResult(int status, BaseRespBean result) {
                if (!isActivityExist()) {
                    return;
                }
                dismissProgressDialog();
                if (!ResultUtil.checkStatusAndResponse(getActivity(), status, result)) {
                    return;
                }
                // The row's state is flipped locally from the request parameters rather than by
                // reloading the list.
                adapter.updateSubState(pubAccId, operate);
                // After subscribing, the chat opens with request code 9, whose return reloads the
                // list; unsubscribing instead removes the account's recent chat.
                if (operate) {// 关注
                    ChatActivity.startForResult(getActivity(), JUMPHelper.getBareId(pubAccId),
                            "pubaccountchat", 9);
                } else {// 取消关注
                    MessageHandler.getInstance().removeRecentChat(
                            JUMPHelper.getBareId(pubAccId), "pubaccountchat", null);
                }
            }

            @Override
            public void onStart() {
                showProgressDialog("");
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached hierarchy without running the setup again.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            searchView = (SearchView) rootView.findViewById(R.id.ll_contacts_search);
            etSearch = searchView.getEditText();
            // The search box is shown and focused only for the search and operate types.
            if(type==TYPE_SEARCH||type==TYPE_OPERATE) {
                searchView.setVisibility(View.VISIBLE);
                searchView.getEditText().requestFocus();
            }


            // Touching the empty view, touching the list, or any change in scroll state hides the
            // soft keyboard; the touch listeners return false, so the events still reach the
            // views.
            mEmptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Util.hideInputMethod(getActivity(), v);
                    return false;
                }
            });
            refreshLv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Util.hideInputMethod(getActivity(), v);
                    return false;
                }
            });
            refreshLv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Util.hideInputMethod(getActivity(), view);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            mEmptyView.setTipTextId(R.string.contacts_no_subscribe_account);
            mEmptyView.setTipImage(R.drawable.none_subscribe);
            //只允许上拉加载更多
            refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            // With the mode set above, only pull-up is reachable by gesture. It increments page
            // before loading, and onRequestFailed undoes that on failure.
            refreshLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    page = 1;
                    getPubList(page);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    page++;
                    getPubList(page);
                }
            });

            refreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is used as the index into adapter.getData() by clickItem.
                    clickItem((int) id);
                }
            });

            return rootView;
        }
        return rootView;
    }

    /**
     * Attached to the adapter only for the operate type; the tapped view's tag carries its
     * SubscribeBean.
     */
    private AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {
        @Override
        protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.tv_subscribe:
                    SubscribeBean subscribeBean = (SubscribeBean) v.getTag();
                    boolean operate =!subscribeBean.isSubscribed();//未订阅则订阅，已订阅则取消
                    subscribeItem(subscribeBean.getPubAccId(),operate);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // type is passed to the adapter, and only the operate type wires the subscribe-button
        // listener.
        adapter = new SubscribeAdapter(getContext(), R.layout.item_subcribe,type);
        refreshLv.setAdapter(adapter);
        if (type == TYPE_OPERATE) {
            adapter.setOnClickListener(antiFastClickListener);
        }
        // Initial load uses page's starting value of 1.
        getPubList(page);
    }

    private void clickItem(int position) {
        SubscribeBean bean = adapter.getData().get(position);
        // Normal and search rows always open the chat. In operate mode, broadcast or
        // already-subscribed accounts open the chat with code 9, and the rest open the account
        // info screen with code 16; both codes trigger a reload in onActivityResult.
        switch (type){
            case TYPE_SEARCH:
            case TYPE_NOMAL:
                ChatActivity.startForResult(getActivity(), JUMPHelper.getBareId(bean.getPubAccId()),
                        "pubaccountchat", 9);
                break;
            case TYPE_OPERATE:
                if (bean.isBroadcastNum()||bean.isSubscribed()){
                    ChatActivity.startForResult(getActivity(), JUMPHelper.getBareId(bean.getPubAccId()),
                            "pubaccountchat", 9);
                }else{
                    PubAccountInfoActivity.startForResult(getActivity(), JUMPHelper.getBareId(bean.getPubAccId()),
                            16);

                }
                break;
        }



    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void searchTextChanged(String mSearchStr) {
        super.searchTextChanged(mSearchStr);
        // Every text change restarts from page 1 with the new filter, including when the text is
        // empty.
        page = 1;
        this.mSearchStr= mSearchStr;
        getPubList(page);
    }

    @Override
    public void searchBtnClicked(String mSearchStr) {
        super.searchBtnClicked(mSearchStr);
        // page and the stored filter reset on every press, but a load happens only when the text
        // is non-empty.
        page = 1;
        this.mSearchStr= mSearchStr;
        if (!TextUtils.isEmpty(this.mSearchStr)){
            getPubList(1);
        }
    }

    private void getPubList(int page) {
        MLog.i(getClass().getSimpleName(), "qzid=" + qzId);
        // The operate type ignores qzId here and sends 0.
        if (type == TYPE_NOMAL||type ==TYPE_SEARCH) {
            requestPubList(page,qzId);
        }else{

            getOperateList(page,0);
        }
    }
    private void getOperateList(int page,int qzId) {
        // The callback parses into subscribeList, then posts the rendering to the main handler,
        // since Android views may only be touched on the main thread.
        ContactsManager.getInstance().requestOperateListByPageByHttp(mSearchStr, type == TYPE_OPERATE ? 0 : qzId, page, new IHttpCallback() {
            @Override
            public void onSuccess(String charset, Object tag) {
                Jmodel<List<SubscribeBean>> json = GsonUtils.getJmodel(charset, new TypeToken<List<SubscribeBean>>() {
                }.getType());
                // updateAdapter reads this field when the posted runnable runs.
                subscribeList = json.getData();

                YouPuApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                });
            }

            @Override
            public void onError(HttpException error, Object tag) {
                onRequestFailed();
            }
        });
    }

    private void requestPubList(int page,int qzId) {
        // Requests 30 items per page with the current search text and the given qzId.
        ContactsManager.getInstance().requestPubListByPageByHttp(mSearchStr, qzId, page, 30, new IHttpCallback() {
            @Override
            public void onSuccess(String charset, Object tag) {
                Jmodel<List<SubscribeBean>> json = GsonUtils.getJmodel(charset, new TypeToken<List<SubscribeBean>>() {
                }.getType());
                subscribeList = json.getData();
                YouPuApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                    }
                });
            }

            @Override
            public void onError(HttpException error, Object tag) {
                onRequestFailed();
            }
        });
    }

    /**
     * The rollback runs on the main thread, so page changes stay in step with updateAdapter, which
     * also runs there. For example, a failed pull-up for page 3 leaves page at 2, so the next
     * pull-up asks for page 3 again.
     */
    private void onRequestFailed() {
        YouPuApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (page > 1) {
                    page--;
                }
                if (refreshLv != null) {
                    refreshLv.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Completes the refresh, then replaces the data for page 1 or appends it for later pages. A
     * null list on page 1 also shows the empty view, while a null later page changes nothing.
     */
    private void updateAdapter() {
        if (refreshLv != null) {
            refreshLv.onRefreshComplete();
        }
        if (subscribeList != null) {
            adapter.setSearchStr(mSearchStr);
            if (page == 1) {
                adapter.setData(subscribeList);
            } else {
                adapter.addData(subscribeList);
            }

            // The empty view shows only when page 1 leaves the adapter empty; an empty later page
            // keeps the list visible, since earlier pages are still loaded.
            if (page==1&&(adapter.getData() == null || adapter.getData().size() == 0)) {

                mEmptyView.setVisibility(View.VISIBLE);
                refreshLv.setVisibility(View.GONE);
            } else {
                refreshLv.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            }
            if (refreshLv != null) {
                refreshLv.onRefreshComplete();
            }
        } else {
            if (page == 1) {
                refreshLv.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }

        }

    }
}
