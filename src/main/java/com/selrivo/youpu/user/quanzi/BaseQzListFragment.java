/*
 * Base screen for a user's circle list shown in an expandable list. On attach it takes the host
 * activity as nav-bar provider and as order callback, if the activity implements those interfaces.
 * onCreate fires the list request, and a successful reply fills quanzis, updates the cached
 * current circle name and feeds the adapter. Subclasses supply the adapter and a layout holding
 * expandable_lv, and they receive group and child clicks. The nav bar's left button goes back, and
 * its right text hands quanzis to the order callback.
 */
package com.selrivo.youpu.user.quanzi;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.RootFragment;
import com.galnovex.chaoke.base.esn.adapter.QzBaseExpandableAdapter;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseQzListFragment extends RootFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, MAsyncTask.OnTaskListener {
    /**
     * Null when the host does not implement INavBar; the nav bar is then left untouched.
     */
    private INavBar navBarHost;
    private OrderCallback orderCallback;

    /**
     * Null until the first successful load, and passed as is to the order callback.
     */
    protected List<Quanzi> quanzis;

    protected ExpandableListView expandableListView;
    protected QzBaseExpandableAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof INavBar) {
            navBarHost = (INavBar) getActivity();
        }
        if (getActivity() instanceof OrderCallback) {
            orderCallback = (OrderCallback) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the request before any view exists. The reply handler needs both adapter and
        // expandableListView, so a subclass must assign adapter in its own onCreate, and the view
        // must be built before the reply is handled.
        loadQzList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 反射修改成员变量
        try {
            // Clears the support Fragment's private child-manager field by reflection after
            // detach. If the field cannot be found or set, the exception is rethrown unchecked, so
            // detach fails.
            Field fmChildFm = Fragment.class.getDeclaredField("mChildFragmentManager");
            fmChildFm.setAccessible(true);
            fmChildFm.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected void loadQzList() {
        QzAPIManager.getInstance().getQzList(new RequestCallback() {
            @Override
            public void onResult(int resultCode, Object resultObject) {
                handleResult(resultCode, (Jmodel) resultObject);
            }

            @Override
            public void onStart() {
                // The dialog is shown only while an activity is attached; the cast assumes it is
                // an MFragmentActivity2.
                if (isActivityExist()) {
                    ((MFragmentActivity2) getActivity()).showProgressDialog(getResources().getString(R.string.load_data));
                }
            }

            public void handleResult(int resultCode, Jmodel jmodel) {
                // A reply that arrives after the activity is gone is dropped entirely, including
                // dismissing the dialog.
                if (!isActivityExist()) {
                    return;
                }
                ((MFragmentActivity2) getActivity()).dismissProgressDialog();
                // Error code "0" means success; any other code is shown by its tip level, and a
                // failed status check or null body ends here.
                if (ResultUtil.checkStatus(getActivity(), resultCode, true) && jmodel != null) {
                    if ("0".equals(jmodel.getError_code())) {
                        quanzis = (List<Quanzi>) jmodel.getData();
                        UserInfoManager.getInstance().updateCurrentQzName(quanzis);
                        adapter.setQzs(quanzis);
                        Util.setListViewHeightBasedOnChildren(expandableListView);
                    } else {
                        HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (navBarHost != null) {
            navBarHost.getNavBar().setLeftMode(NavBar.LeftMode.BUTTON);
            navBarHost.getNavBar().setTitle(R.string.qz_title);
            navBarHost.getNavBar().setRightText(getActivity().getString(R.string.qz_order));
            navBarHost.getNavBar().setRightText(true, getResources().getColor(R.color.color_26));
            navBarHost.getNavBar().setOnClickListener(this);
        }

        expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_lv);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                getActivity().onBackPressed();
                break;
            case R.id.nav_right_tv:
                // 排序
                if (orderCallback != null) {
                    // No parent circle is passed, unlike the order screen's per-row button, which
                    // passes the row's circle.
                    orderCallback.onQzOrder(quanzis, null);
                }
                break;
        }
    }

    public interface OrderCallback {
        void onQzOrder(List<Quanzi> quanzis, Quanzi quanzi);
    }
}
