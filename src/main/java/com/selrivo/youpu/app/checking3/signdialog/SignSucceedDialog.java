/*
 * Builds a sign-in success dialog: the constructor inflates the layout, looks up its time, message
 * and button views and sets the window animation, and the nested Builder collects text and a click
 * listener that create() copies into those views. Touching outside the created dialog does not
 * dismiss it.
 */
package com.selrivo.youpu.app.checking3.signdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrivo.youpu.R;

/**
 * 自定义签到成功对话框
 */
public class SignSucceedDialog extends Dialog {

    public TextView timeView;
    public TextView messageView;
    public Button positiveButton;

    public SignSucceedDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.sign_dialog_cusseed);

        // The views are looked up right after setContentView, so they are null only if the layout
        // lacks these ids; create() checks each one for null before using it.
        timeView = (TextView) findViewById(R.id.tv_time);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.btn_positive);

        getWindow().setWindowAnimations(R.style.SignSucceedDialogAnim);
    }

    /**
     * 一键签到提示信息自定义对话框(签到成功)的builder类
     */
    public static class Builder {

        /**
         * The dialog is built when the Builder is, so every create() call on one Builder returns
         * this same instance with the latest values applied.
         */
        private SignSucceedDialog dialog;

        private String time;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            dialog = new SignSucceedDialog(context, R.style.SignSucceedDialog);
        }

        public Builder setTime(String time) {
            this.time = time;

            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;

            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;

            return this;
        }

        public SignSucceedDialog create() {

            // Empty or null values leave the layout's own text in place rather than clearing it.
            if (!TextUtils.isEmpty(time) && dialog.timeView != null) {
                dialog.timeView.setText(time);
            }

            if (!TextUtils.isEmpty(message) && dialog.messageView != null) {
                dialog.messageView.setText(message);
            }

            // The button gets text and a handler only when both text and listener are given;
            // otherwise it keeps its layout text and no handler is set here. The handler passes
            // the dialog and BUTTON_POSITIVE, and dismissing is left to the listener.
            if (!TextUtils.isEmpty(positiveText) && null != positiveListener && dialog.positiveButton != null) {
                dialog.positiveButton.setText(positiveText);
                dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                    }
                });
            }

            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

}
