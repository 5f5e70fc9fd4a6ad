package com.galnovex.chaoke.base.esn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;

/**
 * The app's message dialog: a title, a message or an input field, and up to two buttons. Built
 * with CustomDialog.Builder; a button closes the dialog after its listener has run.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Told of the positive button of an input dialog, with the text typed in.
     */
    public interface OnConfirmEditClickListener {
        void onClick(DialogInterface dialog, String text, int which);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int messageGravity = Gravity.CENTER;
        private int dialogGravity = Gravity.CENTER;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private OnConfirmEditClickListener confirmEditListener;
        private boolean cancelable = true;
        private int buttonColorRes;
        private int positiveTextColorRes;
        private boolean editor;
        private String editContent;
        private String infoText;
        private int infoIconRes;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        /**
         * Alignment of the message text.
         */
        public Builder setGrivty(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /**
         * Where the dialog sits on the screen.
         */
        public Builder setDialogLocation(int gravity) {
            this.dialogGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        /**
         * A single acknowledging button; it takes the positive button's place.
         */
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, listener);
        }

        /**
         * The positive button of an input dialog; its listener gets the text typed in.
         */
        public Builder setPositive(int textId, OnConfirmEditClickListener listener) {
            this.positiveText = context.getText(textId);
            this.confirmEditListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Text colour of both buttons.
         */
        public Builder setButtonColor(int colorRes) {
            this.buttonColorRes = colorRes;
            return this;
        }

        public Builder setPositiveTextColor(int colorRes) {
            this.positiveTextColorRes = colorRes;
            return this;
        }

        /**
         * Shows an input field in place of the message.
         */
        public Builder setEditor(boolean editor) {
            this.editor = editor;
            return this;
        }

        public Builder setEditContent(String content) {
            this.editContent = content;
            return this;
        }

        /**
         * A hint line under the input field, with an icon before it.
         */
        public Builder setTextInfo(String text, int iconRes) {
            this.infoText = text;
            this.infoIconRes = iconRes;
            return this;
        }

        /**
         * A view of its own in place of the standard title, message and buttons.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            if (contentView != null) {
                dialog.setContentView(contentView);
                dialog.setCancelable(cancelable);
                return dialog;
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);

            TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
            final EditText editText = (EditText) layout.findViewById(R.id.custom_dialog_edit);
            TextView infoView = (TextView) layout.findViewById(R.id.custom_dialog_info);
            Button positive = (Button) layout.findViewById(R.id.custom_dialog_positive);
            Button negative = (Button) layout.findViewById(R.id.custom_dialog_negative);

            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            messageView.setVisibility(editor || TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setGravity(messageGravity);
            editText.setVisibility(editor ? View.VISIBLE : View.GONE);
            if (editContent != null) {
                editText.setText(editContent);
                editText.setSelection(editContent.length());
            }
            infoView.setVisibility(infoText == null ? View.GONE : View.VISIBLE);
            infoView.setText(infoText);
            if (infoIconRes != 0) {
                infoView.setCompoundDrawablesWithIntrinsicBounds(infoIconRes, 0, 0, 0);
            }

            if (buttonColorRes != 0) {
                positive.setTextColor(context.getResources().getColor(buttonColorRes));
                negative.setTextColor(context.getResources().getColor(buttonColorRes));
            }
            if (positiveTextColorRes != 0) {
                positive.setTextColor(context.getResources().getColor(positiveTextColorRes));
            }

            positive.setVisibility(positiveText == null ? View.GONE : View.VISIBLE);
            positive.setText(positiveText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmEditListener != null) {
                        confirmEditListener.onClick(dialog, editText.getText().toString(),
                                DialogInterface.BUTTON_POSITIVE);
                    } else if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            negative.setVisibility(negativeText == null ? View.GONE : View.VISIBLE);
            negative.setText(negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(dialogGravity);
            }
            return dialog;
        }

        public CustomDialog show() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
