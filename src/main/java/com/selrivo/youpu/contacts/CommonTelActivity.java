/*
 * Shows the common phone numbers screen: it inflates the layout, looks up its views, then asks
 * ContactsManager for the Qz entries that have common numbers. The callback turns the reply into
 * one tab per entry on the horizontal tab strip. When the status is not 1 or the list is empty, it
 * shows the empty view instead. The tab strip then calls initFragment for each tab, which builds a
 * CommonTelFragment with the tab id stored under "qz_id".
 */
package com.selrivo.youpu.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.selrivo.youpu.contacts.vo.ShowCommonTelQzsRespBean;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:常用号码
 *
 */

public class CommonTelActivity extends MFragmentActivity2 implements TabCallBack {
    private TabHorizontalScrollView tabListView;

    private EmptyView mEmptyView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.contacts_activity_common_tel);
        // initView must run before the request, because the callback writes to mEmptyView and
        // tabListView, and those are only assigned in initView.
        initView();
        requestShowCommomPhoneQzs();

    }

    private void requestShowCommomPhoneQzs() {
        ContactsManager.getInstance().requestShowCommomPhoneQzs(new ResultCallback() {
            @Override
            public void onResult(int status, Object o) {
                renderQzList(status, (List<ShowCommonTelQzsRespBean>) o);
            }

            // Any status other than 1 is treated as failure and shows the empty view, and a status
            // of 1 with a null or empty list does the same. Each bean is copied into a
            // List<ItabData> because initTab takes that element type.
            public void renderQzList(int cacheChecked, List<ShowCommonTelQzsRespBean> o) {
                if (cacheChecked != 1) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    tabListView.setVisibility(View.GONE);
                    return;
                }

                if (o != null && o.size() > 0) {
                    List<ItabData> list = new ArrayList<>();
                    for (ShowCommonTelQzsRespBean quanzi : o) {
                        list.add(quanzi);
                    }

                    mEmptyView.setVisibility(View.GONE);
                    tabListView.setVisibility(View.VISIBLE);

                    tabListView.showMaxLength(true);
                    // Passing this activity as the TabCallBack makes the tab strip call
                    // initFragment to build each tab's page.
                    tabListView.initTab(list, getSupportFragmentManager(), CommonTelActivity.this);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    tabListView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public Fragment initFragment(int position, int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("qz_id", id);
        return CommonTelFragment.newInstance(bundle);

    }

    protected void initView() {
        NavBar nabv = (NavBar) findViewById(R.id.nav_bar);
        nabv.setTitle(R.string.address_common_phone);

        tabListView = (TabHorizontalScrollView) findViewById(R.id.tab_listView);
        tabListView.showMaxLength(true);

        mEmptyView = (EmptyView) findViewById(R.id.empty);

    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, CommonTelActivity.class);
        context.startActivity(intent);
    }
}
