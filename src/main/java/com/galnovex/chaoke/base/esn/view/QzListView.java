package com.galnovex.chaoke.base.esn.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.galnovex.chaoke.base.esn.adapter.QzBaseExpandableAdapter;
import com.galnovex.chaoke.base.esn.adapter.QzSwitchExpandableAdapter;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Quanzi;
import com.galnovex.chaoke.base.esn.vo.SwitchQz;

import java.util.List;

/**
 * The user's spaces (companies and their sub-spaces) in a two-level list, the current one marked;
 * a tap on a space goes to the OnQzItemClickListener. Used in the "switch space" popups.
 */
public class QzListView extends LinearLayout implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Told which space was tapped.
     */
    public interface OnQzItemClickListener {
        void onItemClick(Quanzi qz);
    }

    protected QzBaseExpandableAdapter expandableAdapter;
    protected ExpandableListView listView;
    private OnQzItemClickListener mListener;
    private Activity mActivity;
    private ProgressDialog mSwitchDialog;

    public QzListView(Context context, Activity activity) {
        super(context);
        mActivity = activity;
        init(context);
    }

    public QzListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0x99000000);
        listView = new ExpandableListView(context);
        listView.setGroupIndicator(null);
        listView.setBackgroundColor(0xFFFFFFFF);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        expandableAdapter = new QzSwitchExpandableAdapter(context);
        listView.setAdapter(expandableAdapter);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        expandableAdapter.setDefaultQzId(UserInfoManager.getInstance().getQzId());
        setQzs(QzCacheManager.getInstance().getAllQzList());
    }

    /**
     * Shows the spaces with their unread counts.
     */
    protected void setQzs(List<Quanzi> qzs) {
        expandableAdapter.setQzs(qzs);
        expandAll();
    }

    protected void expandAll() {
        for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    public void setOnItemClickListener(OnQzItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Marks the given space as the current one.
     */
    public void setDefaultQzId(int qzId) {
        expandableAdapter.setDefaultQzId(qzId);
        expandableAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (mListener != null) {
            mListener.onItemClick(expandableAdapter.getGroup(groupPosition));
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (mListener != null) {
            mListener.onItemClick(expandableAdapter.getChild(groupPosition, childPosition));
        }
        return true;
    }

    /**
     * Shows a progress dialog while a space switch runs; getDefaultResultCallBack closes it.
     */
    public void showSwitchProgressDialog() {
        Context context = mActivity != null ? mActivity : getContext();
        if (mActivity != null && mActivity.isFinishing()) {
            return;
        }
        if (mSwitchDialog == null) {
            mSwitchDialog = new ProgressDialog(context);
            mSwitchDialog.setCancelable(false);
        }
        mSwitchDialog.show();
    }

    /**
     * The callback for QzAPIManager.switchQz: closes the progress dialog and, when the server
     * refused the switch, shows its message.
     */
    public ResultCallback<SwitchQz> getDefaultResultCallBack() {
        return new ResultCallback<SwitchQz>() {
            @Override
            public void onResult(int status, SwitchQz result) {
                if (mSwitchDialog != null && mSwitchDialog.isShowing()) {
                    mSwitchDialog.dismiss();
                }
                if (result == null || result.getErrorCode() != 0) {
                    String msg = result == null ? null : result.getErrorDescription();
                    ToastUtil.showToast(getContext(), TextUtils.isEmpty(msg) ? "切换失败" : msg);
                }
            }
        };
    }
}
