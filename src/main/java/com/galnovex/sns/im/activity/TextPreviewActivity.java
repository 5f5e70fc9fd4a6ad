/*
 * Shows a piece of message text full screen, with emoji rendered and the content parsed by
 * IMMessageUtil; a tap anywhere on the page closes it with a fade. Callers start it through
 * startTextPreviewActivity, which puts the text in the intent.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.ui.emoji.util.EmojiUtil;
import com.galnovex.sns.im.util.IMMessageUtil;

/**
 * 预览文本的activity
 * 
 */
public class TextPreviewActivity extends Activity {

    private String mTextContent;
    private static final String TEXT_CONTENT = "text_content";

    /*
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_preview);
        if (getIntent() != null) {
            // If the extra is missing, mTextContent stays null and is passed on as null.
            mTextContent = getIntent().getStringExtra(TEXT_CONTENT);
        }
        TextView previewTv = (TextView) findViewById(R.id.tv_preview);
        LinearLayout previewLl = (LinearLayout) findViewById(R.id.ll_preview);
        // Emoji are scaled to the TextView's text size before the content is parsed; the empty
        // strings, 0 and null are the parser's remaining arguments.
        previewTv.setText(IMMessageUtil.parsorContent(EmojiUtil.convertNormalStringToSpannableString(this,
            mTextContent,
            (int) previewTv.getTextSize()), "", "", "", "", 0, null));
        previewLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public static void startTextPreviewActivity(Context context, String content) {
        Intent intent = new Intent(context, TextPreviewActivity.class);
        intent.putExtra(TEXT_CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
