package com.galnovex.chaoke.base.esn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;

/**
 * Prompt dialog of the web pages: a title, a message, an input field and up to two buttons; the
 * button listeners read the input with getEditText.
 */
public class CustomPromptDialog extends Dialog {

    private EditText mEditText;

    public CustomPromptDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public String getEditText() {
        return mEditText.getText().toString();
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomPromptDialog create() {
            final CustomPromptDialog dialog = new CustomPromptDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            dialog.setContentView(layout);
            TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
            dialog.mEditText = (EditText) layout.findViewById(R.id.custom_dialog_edit);
            layout.findViewById(R.id.custom_dialog_info).setVisibility(View.GONE);
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            bind(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomPromptDialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
