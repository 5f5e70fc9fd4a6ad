/*
 * Draws one settings-style row: a left icon, a title, a right icon, a badge and a bottom line,
 * inflated from view_info_row. When the row is created from XML, its first content comes from the
 * InfoRowView styled attributes, and the setters change it afterwards. Each setter hides its view
 * for a zero resource id, a null bitmap or empty text and shows it otherwise. The getters hand out
 * the child views for further styling.
 */
package com.selrivo.youpu.app.checking.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.AppResources;
import com.selrivo.youpu.R;

/**
 * InfoRowView.java<p>
 * Description: 信息行视图<p>
 */
public class InfoRowView extends RelativeLayout {

    private View contentView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView rightBadge;
    private TextView  titleText;
    private View      bottomLine;


    public InfoRowView(Context context) {
        super(context);
        initViews(context, null);
    }

    public InfoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public InfoRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context ct, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's views directly to the row, and
        // contentView is the row itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_info_row, this);
        leftIcon = contentView.findViewById(R.id.iv_left_icon);
        titleText = contentView.findViewById(R.id.tv_title);
        rightIcon = contentView.findViewById(R.id.iv_right_icon);
        rightBadge = contentView.findViewById(R.id.iv_right_badge);
        bottomLine = contentView.findViewById(R.id.bottom_line);
        if (attrs != null) {
            // 按样式属性下标读取：左图标、标题、右图标、badge、底线
            TypedArray ta = ct.obtainStyledAttributes(attrs, AppResources.Styleable.InfoRowView);
            // A missing attribute gives id 0, which leaves the left icon empty but still visible.
            leftIcon.setImageResource(ta.getResourceId(2, 0));
            String title = ta.getString(1);
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(title);
                titleText.setVisibility(View.VISIBLE);
            }
            // Without the attribute the right icon falls back to the arrow drawable.
            rightIcon.setImageResource(ta.getResourceId(3, R.drawable.arrow));
            boolean showBadge = ta.getBoolean(5, false);
            if (showBadge) {
                rightBadge.setVisibility(View.VISIBLE);
            } else {
                rightBadge.setVisibility(View.GONE);
            }
            // The badge defaults to hidden and the bottom line to shown.
            boolean showBottomLine = ta.getBoolean(6, true);
            if (showBottomLine) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
            // ta must be recycled after the last read and not used afterwards.
            ta.recycle();
        } else {
            // Created in code without attributes, the row clears the left icon and hides the
            // title, while the right icon, badge and bottom line keep the layout's own state.
            leftIcon.setImageBitmap(null);
            titleText.setText(null);
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否显示badge
     *
     * @param bageEnable true：显示    false：隐藏
     */
    public void setBageEnable(boolean bageEnable) {
        if (bageEnable) {
            rightBadge.setVisibility(View.VISIBLE);
        } else {
            rightBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 获取左侧图片视图对象
     * @return 左侧视图对象
     */
    public ImageView getLeftImageView() {
        return leftIcon;
    }

    /**
     * 获取标题视图对象
     * @return 标题视图对象
     */
    public TextView getTitleTextView() {
        return titleText;
    }

    /**
     * 获取右侧箭头图片视图
     * @return 右侧箭头视图
     */
    public ImageView getRightImageView() {
        return rightIcon;
    }

    /**
     * 设置左侧图片资源
     * @param resId 图片资源ID
     */
    public void setLeftIcon(int resId) {
        // Hiding keeps the previous image, so showing the icon again needs a new resource or
        // bitmap.
        if (resId == 0) {
            leftIcon.setVisibility(View.GONE);
        } else {
            leftIcon.setImageResource(resId);
            leftIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左侧图片资源
     * @param bitmap 图片位图
     */
    public void setLeftIcon(Bitmap bitmap) {
        if (bitmap == null) {
            leftIcon.setVisibility(View.GONE);
        } else {
            leftIcon.setImageBitmap(bitmap);
            leftIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题
     * @param resId 标题资源ID
     */
    public void setTitle(int resId) {
        // Id 0 hides the title but leaves its old text in place.
        if (resId == 0) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(resId);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题
     * @param title 标题内容
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右侧图片资源
     * @param resId 图片资源ID
     */
    public void setRightIcon(int resId) {
        // Unlike the XML path, id 0 here hides the right icon instead of falling back to the
        // arrow.
        if (resId == 0) {
            rightIcon.setVisibility(View.GONE);
        } else {
            rightIcon.setImageResource(resId);
            rightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右侧图片
     * @param bitmap 图片位图
     */
    public void setRightIcon(Bitmap bitmap) {
        if (bitmap == null) {
            rightIcon.setVisibility(View.GONE);
        } else {
            rightIcon.setImageBitmap(bitmap);
            rightIcon.setVisibility(View.VISIBLE);
        }
    }
}
