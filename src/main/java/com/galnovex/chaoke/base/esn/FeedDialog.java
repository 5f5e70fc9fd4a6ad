package com.galnovex.chaoke.base.esn;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Short notice dialog (e.g. "sent"): a message on the feed_dialog style, without a spinner.
 */
public class FeedDialog extends ProgressDialog {

    private CharSequence mMessage;
    private TextView mMessageView;

    public FeedDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_dialog);
        mMessageView = (TextView) findViewById(R.id.feed_dialog_message);
        mMessageView.setText(mMessage);
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
    }
}
