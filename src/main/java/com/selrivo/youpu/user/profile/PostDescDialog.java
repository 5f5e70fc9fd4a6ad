/*
 * Shows a position's name and description in a centered, full-width dialog whose only button
 * dismisses it. getContentView inflates the layout, looks up the text views and attaches layout
 * listeners that cap two areas' heights. bindDeptInfo then fills the text, so it has to run after
 * getContentView; before that the text view fields are still null.
 */
package com.selrivo.youpu.user.profile;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.vo.MemberInfoInQzRespBean;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;

/**
 * The theme, window animation, size and gravity overrides are the values that DialogAdapter reads
 * to set up the dialog window.
 */
public class PostDescDialog extends DialogAdapter {
    private TextView okButton;
    private Context context;
    private TextView postNameDesc;
    private TextView postName;
    private TextView postDesc;
    private MemberInfoInQzRespBean.MultiDeptInfoBean multiDeptInfo;

    @Override
    public int getDialogTheme() {
        return R.style.action_sheet;
    }

    public PostDescDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getContentView() {
        final View v = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_postdesc, null);
        okButton = (TextView) v
                .findViewById(R.id.tv_btn_ok);

        // Dismissal is the button's only action; nothing is read back from the dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        postNameDesc = (TextView)v.findViewById(R.id.tv_post_name_desc);
        postName = (TextView) v.findViewById(R.id.tv_post_name);
        postNameDesc = (TextView) v.findViewById(R.id.tv_post_name_desc);
        postDesc = (TextView) v.findViewById(R.id.tv_post_desc);

        // Cap the content height at 390dp
        final View contentView = v.findViewById(R.id.ll_content);
        // The listener stays registered and re-checks on every layout pass, shrinking the area
        // only when its measured height goes over the limit. For example, at density 2.0 the limit
        // is 780px, so a 900px content area is set to 780px and a 600px one is left alone.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (contentView.getHeight() > dpToPx(context, 390)) {
                    contentView.getLayoutParams().height = dpToPx(context, 390);
                }
            }
        });

        // Cap the scrolling area height at 256dp
        final View mScrollerView = v.findViewById(R.id.ll_scroll_view);
        // Same check as above for the inner scrolling area, with a smaller limit; at density 2.0
        // that is 512px.
        mScrollerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mScrollerView.getHeight() > dpToPx(context, 256)) {
                    mScrollerView.getLayoutParams().height = dpToPx(context, 256);
                }
            }
        });
        return v;
    }

    @Override
    public int getWindowAnimations() {
        return R.style.action_sheet_animation;
    }

    @Override
    public int getWidth() {
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * multiDeptInfo must not be null, since its getters are called straight away. The bean is also
     * kept in a field.
     */
    public void bindDeptInfo(MemberInfoInQzRespBean.MultiDeptInfoBean multiDeptInfo) {
        this.multiDeptInfo = multiDeptInfo;
        this.postName.setText(multiDeptInfo.getPositionName());
        this.postDesc.setText(multiDeptInfo.getPositionDesc());
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 390dp at density
     * 2.75 gives 1072.5 + 0.5 = 1073px.
     */
    private int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }
}
