/*
 * Builds and shows a fixed-width reward dialog. Builder collects optional title and message text,
 * a numeric value, a style choice and two button callbacks. Its setters only store values; create
 * then inflates the layout, fills only the parts that were given and returns the dialog. The
 * caller shows it through the overridden show, which skips showing when the context is an Activity
 * that is finishing. Each wired button passes the dialog and a button constant to the caller's
 * listener, then dismisses the dialog.
 */
package com.selrivo.youpu.app.checking.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.sns.im.util.common.DensityUtils;

public class IntegralDialog extends Dialog {

    /**
     * Kept only so show can check whether the owning Activity is finishing.
     */
    private Context context;

    public IntegralDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void show() {
        // For an Activity that is finishing, the call returns without showing anything. Any other
        // context, null included, goes to the else branch and shows unconditionally.
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    public static class Builder {
        private ImageView backgroundView;
        private TextView titleView;
        private TextView messageView;
        private TextView integralView;
        /**
         * Only values above zero reach the view; the default 0 or a negative value leaves the
         * layout's own text.
         */
        private int integral;
        /**
         * 1 and 2 each pick a background and title; any other value, including the default 0,
         * keeps what the layout defines.
         */
        private int style;
        private OnClickListener shareListener;
        private Button shareButton;
        private Context context;
        private String shareText;
        private Button cancelButton;
        private String cancelText;
        private String message;
        private String title;
        private OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置dialog的底图
         *
         * @param style 1样式1，2样式2
         * @return this
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * 设置dialod的提示内容
         *
         * @param message
         * @return this
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置dialog的integral值
         *
         * @param integral
         * @return
         */
        public Builder setIntegral(int integral) {
            this.integral = integral;
            return this;
        }

        /**
         * 设置dialog的标题
         *
         * @param title 标题内容
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置中部按钮
         *
         * @param text
         * @param listener
         */
        public Builder setCancelButton(String text, OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * 设置左侧的按钮
         *
         * @param text
         * @param listener
         */
        public Builder setShareButton(String text, OnClickListener listener) {
            this.shareText = text;
            this.shareListener = listener;
            return this;
        }

        public IntegralDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The dialog is created from the Builder's context and owns the inflated layout below.
            // Its buttons capture this instance, so they dismiss the same dialog create returns.
            final IntegralDialog dialog = new IntegralDialog(context, R.style.sign_dialog);
            View layout = inflater.inflate(R.layout.layout_dialog_integral, null);
            // Width is 320 dp converted to pixels for this context's density; height follows the
            // content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(DensityUtils.dipTopx(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT));
            // A button gets a label and handler only when both its listener and a non-empty label
            // were given. Otherwise the inflated button keeps its layout text and no click handler
            // is attached here.
            if (cancelListener != null && !StringUtil.isEmptyOrNull(cancelText)) {
                cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss, so it receives the dialog while it is
                        // still showing. Cancel reports BUTTON_NEUTRAL.
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        dialog.dismiss();
                    }
                });
            }
            if (shareListener != null && !StringUtil.isEmptyOrNull(shareText)) {
                shareButton = (Button) layout.findViewById(R.id.btn_share);
                shareButton.setText(shareText);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share reports BUTTON_POSITIVE, then the dialog closes the same way as
                        // for cancel.
                        shareListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }

            // Looked up on every create because the style branch and the title override below both
            // write to these views.
            backgroundView = (ImageView) layout.findViewById(R.id.iv_bg);
            titleView = (TextView) layout.findViewById(R.id.tv_title);

            if (style == 1) {
                backgroundView.setImageResource(R.drawable.app_sign_mooning);
                titleView.setText(R.string.app_sign_diligent);
            } else if (style == 2) {
                backgroundView.setImageResource(R.drawable.app_sign_night);
                titleView.setText(R.string.app_sign_struggle);
            }
            if (integral > 0) {
                integralView = (TextView) layout.findViewById(R.id.tv_integral);
                // For example, integral 15 is displayed as +15.
                integralView.setText("+" + integral);
            }
            // Runs after the style branch, so a non-empty title replaces the title text that style
            // 1 or 2 set.
            if (!StringUtil.isEmptyOrNull(title)) {
                titleView = (TextView) layout.findViewById(R.id.tv_title);
                titleView.setText(title);
            }
            // An empty or null message leaves the layout's default message text.
            if (!StringUtil.isEmptyOrNull(message)) {
                messageView = (TextView) layout.findViewById(R.id.tv_msg);
                messageView.setText(message);
            }
            return dialog;
        }
    }

}
