package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Bottom sheet of choices over a dimmed screen, with a cancel button. It is a Fragment added to
 * the screen's content; build and show it with createBuilder(...)...show().
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_OTHER_COLOR = "other_color";
    private static final String ARG_CANCEL_COLOR = "cancel_color";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String TAG = "actionSheet";

    private static final int CANCEL_BUTTON_ID = 100;
    private static final int BG_VIEW_ID = 10;

    private ActionSheetListener mListener;
    private boolean mDismissed = true;
    private boolean isCancel = true;
    private FrameLayout mRoot;

    /**
     * Told when the sheet closes (isCancel when no choice was made) and when a choice is tapped.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void show(FragmentManager manager, String tag) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        mRoot = new FrameLayout(context);
        View bg = new View(context);
        bg.setId(BG_VIEW_ID);
        bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        bg.setOnClickListener(this);
        mRoot.addView(bg, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        Bundle args = getArguments();
        String[] titles = args.getStringArray(ARG_OTHER_TITLES);
        int otherColor = args.getInt(ARG_OTHER_COLOR, Color.BLACK);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button button = new Button(context);
                button.setId(CANCEL_BUTTON_ID + i + 1);
                button.setText(titles[i]);
                button.setTextColor(otherColor);
                button.setOnClickListener(this);
                panel.addView(button);
            }
        }
        Button cancel = new Button(context);
        cancel.setId(CANCEL_BUTTON_ID);
        cancel.setText(args.getString(ARG_CANCEL_TITLE));
        cancel.setTextColor(args.getInt(ARG_CANCEL_COLOR, Color.BLACK));
        cancel.setOnClickListener(this);
        panel.addView(cancel);
        mRoot.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
        decor.addView(mRoot);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (mRoot != null && mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        if (mListener != null) {
            mListener.onDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
            isCancel = false;
            if (mListener != null) {
                mListener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
            }
        }
        dismiss();
    }

    public void setActionSheetListener(ActionSheetListener listener) {
        mListener = listener;
    }

    public static class Builder {

        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle;
        private String[] mOtherButtonTitles;
        private int mOtherColor = Color.BLACK;
        private int mCancelColor = Color.BLACK;
        private String mTag = TAG;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setCancelButtonTitle(int strId) {
            return setCancelButtonTitle(mContext.getString(strId));
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setOtherButtonTitlesColor(int color) {
            mOtherColor = color;
            return this;
        }

        public Builder setCancelButtonTitlesColor(int color) {
            mCancelColor = color;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, mCancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, mOtherButtonTitles);
            args.putInt(ARG_OTHER_COLOR, mOtherColor);
            args.putInt(ARG_CANCEL_COLOR, mCancelColor);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            ActionSheet sheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
            sheet.setActionSheetListener(mListener);
            sheet.show(mFragmentManager, mTag);
            return sheet;
        }
    }
}
