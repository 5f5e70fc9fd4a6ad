package com.galnovex.chaoke.base.esn.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.view.dialog.model.CommDialogModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing choices (their labels) and a cancel row; taps go to the CommDialogListener.
 */
public class CommDialogAdapter extends DialogAdapter {

    /**
     * Told of the chosen item or of cancel.
     */
    public interface CommDialogListener {
        void onCancel();

        void onItemClick(CommDialogModel model);
    }

    private List<CommDialogModel> mData = new ArrayList<CommDialogModel>();
    private CommDialogListener mListener;
    private LinearLayout mContent;

    public CommDialogAdapter(Context context) {
        super(context);
    }

    public void setData(List<CommDialogModel> data) {
        mData = data == null ? new ArrayList<CommDialogModel>() : data;
        if (mContent != null) {
            fill();
        }
    }

    public CommDialogAdapter setCommDialogListener(CommDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public View getContentView() {
        mContent = new LinearLayout(mContext);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setBackgroundColor(0xFFFFFFFF);
        fill();
        return mContent;
    }

    private void fill() {
        mContent.removeAllViews();
        for (final CommDialogModel model : mData) {
            addRow(model.getValue(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(model);
                    }
                }
            });
        }
        addRow(mContext.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                } else {
                    dismissDialog();
                }
            }
        });
    }

    private void addRow(String text, View.OnClickListener listener) {
        TextView row = new TextView(mContext);
        int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setOnClickListener(listener);
        mContent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }
}
