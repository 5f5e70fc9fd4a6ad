/*
 * Abstract base for fragments that splits setup into two subclass hooks. initView builds the
 * content view in onCreateView, and initData is posted to the current thread's message queue from
 * onActivityCreated, so it runs after that callback returns. The fragment keeps the host activity
 * as mContext and takes a DataSelectListener from the attaching context when that context
 * implements it. It also shows and dismisses a progress dialog, creating a new one only when none
 * from an earlier call is still showing.
 */
package com.selrivo.youpu.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivo.youpu.library.listener.DataSelectListener;

public abstract class BaseFragment extends Fragment {
    public Context mContext;
    private View view;
    private ProgressDialog mDialog;
    protected DataSelectListener mDataSelectListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only set when the host implements the interface. Otherwise the field stays null unless
        // setDataSelectListener supplies one, so subclasses must check for null before using it.
        if (context instanceof DataSelectListener){
            mDataSelectListener = (DataSelectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保存宿主Activity
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = initView(inflater);
        return view;
    }

    public abstract View initView(LayoutInflater inflater);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 将加载数据推入消息队列执行
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                initData();
            }
        });
    }

    public abstract void initData();

    /**
     * Does nothing if the activity is gone or finishing, context is null, or a dialog from an
     * earlier call is still showing. The dialog can be cancelled by back or by a touch outside it.
     * A null or empty message hides the text view instead of leaving a blank line.
     */
    public void showProgressDialog(Context context, String message) {
        if (getActivity() != null && !getActivity().isFinishing() && context != null
                && (mDialog == null || !mDialog.isShowing())) {
            mDialog = new ProgressDialog(context, R.style.ckp_FullScreenDialog);
            mDialog.setCancelable(true);
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(true);
            // The custom layout is set after show, once the dialog has built its own content, so
            // it replaces that content and dialog_text is then looked up inside it.
            mDialog.setContentView(R.layout.galnovex_progress_dialog);
            TextView loadingText = (TextView) mDialog.findViewById(R.id.dialog_text);
            if (loadingText != null) {
                if (!TextUtils.isEmpty(message)) {
                    loadingText.setText(message);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setDataSelectListener(DataSelectListener listener){
        this.mDataSelectListener = listener;
    }

    /**
     * Dismisses only while the activity is alive and the dialog is showing. mDialog is kept, and a
     * later showProgressDialog builds a fresh dialog because this one is no longer showing.
     */
    public void dismissProgressDialog() {
        if (getActivity() != null && !getActivity().isFinishing() && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
