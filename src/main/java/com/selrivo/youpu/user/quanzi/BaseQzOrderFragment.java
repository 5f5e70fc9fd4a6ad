/*
 * Base screen for reordering circles by drag and drop, used for both top-level and sub-circle
 * ordering. The host hands in quanziList through setQuanziList before the view is built. The
 * adapter shows a copy of that list, each drop moves one row within the copy, and the subclass's
 * collectOrderedList turns the adapter state into the list to submit. Submitting sends every id in
 * display order. On success the local list is replaced, the circle list is refetched into
 * UserInfoManager, and the screen closes with RESULT_OK. A row's order button asks the host,
 * through OrderCallback, to open ordering for that row's sub-circles.
 */
package com.selrivo.youpu.user.quanzi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.interfaces.IRequestCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.BaseListResBean;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.ResultData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseQzOrderFragment extends Fragment implements View.OnClickListener, MAsyncTask.OnTaskListener {
    private DragSortListView listView;
    protected QzOrderAdapter adapter;
    protected List<Quanzi> quanziList;

    private INavBar navBarHost;
    /**
     * Set only when the host implements BaseQzListFragment's OrderCallback; the per-row order
     * button does nothing otherwise.
     */
    private BaseQzListFragment.OrderCallback orderCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof INavBar) {
            navBarHost = (INavBar) getActivity();
        }
        if (getActivity() instanceof BaseQzListFragment.OrderCallback) {
            orderCallback = (BaseQzListFragment.OrderCallback) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new QzOrderAdapter(getActivity());
        // The fragment itself receives clicks on each row's order button, handled under order_tv
        // in onClick.
        adapter.setClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 反射修改成员变量
        try {
            // Same reflective reset of the support Fragment's child-manager field as the list
            // screen; failures are rethrown unchecked.
            Field fmChildFm = Fragment.class.getDeclaredField("mChildFragmentManager");
            fmChildFm.setAccessible(true);
            fmChildFm.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qz_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (navBarHost != null) {
            navBarHost.getNavBar().setLeftMode(NavBar.LeftMode.TEXT);
            navBarHost.getNavBar().setLeftText(getString(R.string.cancel));
            navBarHost.getNavBar().setTitle(R.string.qz_order_nav_title);
            navBarHost.getNavBar().setRightText(getActivity().getString(R.string.complete));
            navBarHost.getNavBar().setLeftTvColor(getResources().getColor(R.color.color_fa4f52));
            navBarHost.getNavBar().setRightText(true, getResources().getColor(R.color.color_fa4f52));
            // Nav bar clicks pass through the anti-fast-click proxy before reaching onClick, where
            // the right text submits the order.
            navBarHost.getNavBar().setOnClickListener(new AntiFastClickListenerProxy(this));
        }

        listView = (DragSortListView) view.findViewById(R.id.drag_sort_lv);
        listView.setAdapter(adapter);
        // The adapter keeps its own copy, so drags leave quanziList unchanged until a successful
        // submit.
        adapter.setData(quanziList);
        listView.setDropListener(dropListener);
    }

    public void setQuanziList(List<Quanzi> quanziList) {
        this.quanziList = quanziList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_tv:
                // 返回
                getActivity().onBackPressed();
                break;
            case R.id.nav_right_tv:
                // 提交排序
                submitOrder();
                break;
            case R.id.order_tv:
                // 子圈排序
                if (orderCallback != null) {
                    // The row's Quanzi is read back from the tag set in convert and sent along
                    // with the full current list.
                    orderCallback.onQzOrder(quanziList, (Quanzi) v.getTag());
                }
                break;
        }
    }

    /**
     * 提交排序
     */
    private void submitOrder() {
        List<Quanzi> orderedList = collectOrderedList();

        // Builds a comma-separated id string in display order, each parent followed by its
        // sub-circles, with a trailing comma; parents 5 (subs 7, 8) and 6 give "5,7,8,6,".
        StringBuilder qzIdBuilder = new StringBuilder();
        for (Quanzi quanzi : orderedList) {
            qzIdBuilder.append(quanzi.getQzId()+",");
            // 获取子圈的排序
            if (quanzi.getSubChildren() != null) {
                for (Quanzi subQz : quanzi.getSubChildren()) {
                    qzIdBuilder.append(subQz.getQzId()+",");
                }
            }
        }

        Map<String, String> parmsMap = new HashMap<>();
        parmsMap.put("qz_ids", qzIdBuilder.toString());
        // orderedList travels in the task message as obj, so onPostExecute can read it back when
        // the reply arrives.
        MAsyncTask.invokeApi(
                new MAsyncTask.TaskMessage(0, orderedList),
                ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_SORTQZ, parmsMap, this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msgObj, ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msgObj, ESNConstants.RequestInterface requestInterface, String content) {
        switch (requestInterface) {
            case INVOKE_USER_SORTQZ:
                Jmodel jmodel = GsonUtils.getJmodel(content, null);
                // An unparsable reply is ignored: no error is shown and the screen stays open.
                if (jmodel == null) {
                    break;
                }
                if ("0".equals(jmodel.getError_code())) {
                    List<Quanzi> orderedList = (List<Quanzi>) msgObj.obj;
                    // 更新本地圈子排序缓存数据
                    if (quanziList.size() == orderedList.size()) {
                        // Clears and refills in place instead of reassigning. setQuanziList stored
                        // the caller's list object, so the caller sees the new order.
                        quanziList.clear();
                        for (Quanzi qz : orderedList) {
                            quanziList.add(qz);
                        }
                        reloadQzList();
                    }
                } else {
                    HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
                }
                break;
        }
    }

    private void reloadQzList() {
        // Refetches from the network, saves the result to cache, then stores the circles in
        // UserInfoManager.
        QzAPIManager.getInstance().getQzListOld(HttpManager.RequestPolicy.NET_AND_SAVE_CACHE, new IRequestCallback<BaseListResBean<QuanziData>>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(ResultData<BaseListResBean<QuanziData>> result) {
                if (ResultUtil.checkResult(ESNBaseApplication.getContext(), result, true)) {
                    UserInfoManager.getInstance().setQzList(result.getData().getData());

                    // Closes the screen only while the fragment is still added, because
                    // getActivity would otherwise be null; the cache update happens either way.
                    if (isAdded()) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().onBackPressed();
                    }
                }
            }
        });
    }

    protected abstract List<Quanzi> collectOrderedList();

    /**
     * 圈子拖动回调
     */
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Moves one row inside the adapter's copy. For rows [A, B, C], drop(0, 2)
                    // removes A, giving [B, C], then inserts it at 2, giving [B, C, A].
                    Quanzi sourceQz = adapter.getItem(from);
                    // Removal is by equality, not index, so it takes out the first row equal to
                    // the dragged one.
                    adapter.removeQz(sourceQz);
                    adapter.insertQz(sourceQz, to);
                    adapter.notifyDataSetChanged();
                }
            };

    /**
     * 排序适配器
     */
    class QzOrderAdapter extends CommonAdapter<Quanzi> {
        View.OnClickListener clickListener;

        public QzOrderAdapter(Context context) {
            super(context, R.layout.list_item_qz_order);
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void removeQz(Quanzi Item) {
            mDatas.remove(Item);
        }

        public void insertQz(Quanzi Item, int to) {
            mDatas.add(to, Item);
        }

        @Override
        public void setData(List<Quanzi> datas) {
            // 采用副本方式添加数据
            super.setData(datas == null ? null : new ArrayList<>(datas));
        }

        @Override
        public void convert(ViewHolder holder, Quanzi quanzi, int position) {
            holder.setText(R.id.qz_name_tv, quanzi.getShortName());
            View orderView = holder.getView(R.id.order_tv);
            orderView.setTag(quanzi);
            orderView.setOnClickListener(clickListener);
            // The sub-circle order button appears only with two or more sub-circles, since a
            // single one cannot be reordered.
            if (quanzi.getSubChildren() != null && quanzi.getSubChildren().size() > 1) {
                holder.setVisibility(R.id.order_tv, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.order_tv, View.GONE);
            }
            if (quanzi.isMainQz()) {
                // Non-main circles get INVISIBLE rather than GONE, so the drag handle still keeps
                // its space in the row.
                holder.setVisibility(R.id.drag_sort_iv, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.drag_sort_iv, View.INVISIBLE);
            }
            if (quanzi.isOuter()) {
                holder.setVisibility(R.id.qz_indicator, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.qz_indicator, View.GONE);
            }
        }
    }
}
