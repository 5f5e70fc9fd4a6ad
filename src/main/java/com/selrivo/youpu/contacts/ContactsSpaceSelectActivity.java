/*
 * Lets the user pick Quanzi entries from an expandable list and returns the selection to the
 * caller. Preselected entries arrive as a JSON list under EXTRA_QZS, and after the list is fetched
 * through MAsyncTask they are matched by id against top-level entries and their direct
 * sub-children. The right navigation text is enabled only while the adapter holds a selection.
 * Tapping it returns the adapter's selection as JSON under the same key with RESULT_OK.
 */
package com.selrivo.youpu.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.QzSelectExpandableAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.List;

/**
 * 选择圈组空间界面
 */
public class ContactsSpaceSelectActivity extends MFragmentActivity2 implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, MAsyncTask.OnTaskListener{
    /**
     * Same key for the incoming preselection and the outgoing result, both a JSON list of Quanzi.
     */
    public static final String EXTRA_QZS = "qzs";
    private AntiFastClickListenerProxy mAntiFastClickListenerProxy;
    private NavBar navBar;
    private ExpandableListView mLvSpace;
    private QzSelectExpandableAdapter mQzAdapter;

    /**
     * Stays null when no preselection was passed; it is used only to mark matches after the list
     * loads.
     */
    private List<Quanzi> selectedQzs;
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_space_select);

        if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_QZS))) {
            selectedQzs = (List<Quanzi>) GsonUtils.toObject(getIntent().getStringExtra(EXTRA_QZS),new TypeToken<List<Quanzi>>(){}.getType());
        }

        // Nav bar clicks pass through AntiFastClickListenerProxy, which wraps this activity's
        // onClick.
        mAntiFastClickListenerProxy = new AntiFastClickListenerProxy(this);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListenerProxy);
        // The right text starts disabled until something is selected.
        navBar.setRightText(false, ContextCompat.getColor(this, R.color.contacts_group_select));

        mLvSpace = (ExpandableListView) findViewById(R.id.lv_space);
        mQzAdapter = new QzSelectExpandableAdapter(this);
        mLvSpace.setAdapter(mQzAdapter);
        mLvSpace.setOnGroupClickListener(this);
        mLvSpace.setOnChildClickListener(this);

        requestQzs();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_bt:
                onBackPressed();
                break;
            case R.id.nav_right_tv:
                Intent intent = new Intent();
                // The adapter's current selection is serialized as the result, not selectedQzs.
                intent.putExtra(EXTRA_QZS, GsonUtils.toJson(mQzAdapter.getSelectedQz()));
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    private void updateNavBarRightBt() {
        // Enabled for one or more selected entries, disabled for none.
        if (mQzAdapter.getSelectedQz().size() > 0) {
            navBar.setRightText(true, ContextCompat.getColor(this, R.color.contacts_group_select));
        } else {
            navBar.setRightText(false, ContextCompat.getColor(this, R.color.contacts_group_select));
        }
    }


    protected void requestQzs() {
        // No parameters are sent; progress and the result come back through onPreExecute and
        // onPostExecute on this activity.
        MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.QUANZI, ESNConstants.RequestInterface.INVOKE_GET_QZ_LIST30, null, this, 4);
    }


    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestApi) {
        if (requestApi == ESNConstants.RequestInterface.INVOKE_GET_QZ_LIST30) {
            showProgressDialog(getResources().getString(R.string.load_data));
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestApi, String result) {
        // Dismissed before the API check so the dialog closes for any response.
        dismissProgressDialog();
        switch (requestApi) {
            case INVOKE_GET_QZ_LIST30:
                Jmodel model = GsonUtils.getJmodel(result, new TypeToken<List<Quanzi>>(){}.getType());
                // An error code of "0" marks success; any other code is shown through
                // HttpResultUtil with the body parsed again without a data type.
                if(model.getError_code().equals("0")) {
                    List<Quanzi> quanzis = (List<Quanzi>) model.getData();
                    // The adapter is filled only when more than one entry comes back; with zero or
                    // one entry nothing here changes.
                    if (quanzis.size() > 1) {
                        mQzAdapter.setQzs(quanzis);
                        boolean customed = false;
                        if (selectedQzs != null) {
                            // Each preselected id is compared with every top-level entry and, when
                            // that entry does not match, with its direct sub-children only. For
                            // example, a preselected id 12 under top-level 10 with child 12 adds
                            // child 12.
                            for(Quanzi quanzi : selectedQzs) {
                                for (Quanzi quanzi1 : quanzis) {
                                    if (quanzi.getQzId() == quanzi1.getQzId()) {
                                        mQzAdapter.addSelectedQz(quanzi1);
                                        customed = true;
                                    } else {
                                        if (quanzi1.getSubChildren() != null) {
                                            for (Quanzi quanzi2 : quanzi1.getSubChildren()) {
                                                if (quanzi.getQzId() == quanzi2.getQzId()) {
                                                    mQzAdapter.addSelectedQz(quanzi2);
                                                    customed = true;
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        }


                        // Showing the list, resizing it and updating the nav text happen only when
                        // at least one preselected id matched.
                        if (customed) {
                            mLvSpace.setVisibility(View.VISIBLE);
                            Util.setListViewHeightBasedOnChildren(mLvSpace);
                            updateNavBarRightBt();
                        }

                    }
                } else {
                    HttpResultUtil.showErrorByTipLevel(this,GsonUtils.getJmodel(result, null));
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group and child taps both hand the tapped Quanzi to the adapter's setSelectedQz and
        // return true, which also keeps group taps from expanding or collapsing.
        Quanzi selectQz = (Quanzi) parent.getExpandableListAdapter().getChild(groupPosition,childPosition);
        mQzAdapter.setSelectedQz(selectQz);
        updateNavBarRightBt();
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Quanzi selectQz = (Quanzi) parent.getExpandableListAdapter().getGroup(groupPosition);
        mQzAdapter.setSelectedQz(selectQz);
        updateNavBarRightBt();
        return true;
    }
}
