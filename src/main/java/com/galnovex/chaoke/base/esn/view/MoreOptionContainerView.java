package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The "more" panel of the editors: buttons to add a video, a file, a log, a location, to pick
 * from mail or dudu, and to dictate. Each button calls its OnMoreOptionClickListener method.
 */
public class MoreOptionContainerView extends LinearLayout {

    /**
     * Told which option was tapped.
     */
    public interface OnMoreOptionClickListener {
        void onAddVideo();

        void onMemail();

        void onDudu();

        void onAddFile();

        void onAddLog();

        void onSpeechInput();

        void onSpeechInputPermissionCheck();

        void onAddLocation();
    }

    private OnMoreOptionClickListener mListener;
    private int mOptionMode;
    private LinearLayout mAttachmentLayout;
    private Button mVoiceInput;
    private Button mLog;

    public MoreOptionContainerView(Context context) {
        super(context);
        init(context);
    }

    public MoreOptionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MoreOptionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mAttachmentLayout = new LinearLayout(context);
        addView(mAttachmentLayout);
        LinearLayout second = new LinearLayout(context);
        addView(second);
        addOption(mAttachmentLayout, "视频", new Runnable() {
            @Override
            public void run() {
                mListener.onAddVideo();
            }
        });
        addOption(mAttachmentLayout, "文件", new Runnable() {
            @Override
            public void run() {
                mListener.onAddFile();
            }
        });
        addOption(mAttachmentLayout, "邮件", new Runnable() {
            @Override
            public void run() {
                mListener.onMemail();
            }
        });
        addOption(mAttachmentLayout, "嘟嘟", new Runnable() {
            @Override
            public void run() {
                mListener.onDudu();
            }
        });
        mLog = addOption(second, "日志", new Runnable() {
            @Override
            public void run() {
                mListener.onAddLog();
            }
        });
        addOption(second, "位置", new Runnable() {
            @Override
            public void run() {
                mListener.onAddLocation();
            }
        });
        mVoiceInput = addOption(second, "语音输入", new Runnable() {
            @Override
            public void run() {
                mListener.onSpeechInputPermissionCheck();
            }
        });
    }

    private Button addOption(LinearLayout row, String text, final Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    action.run();
                }
            }
        });
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnMoreOptionClickListener(OnMoreOptionClickListener listener) {
        mListener = listener;
    }

    /**
     * Which options the hosting editor offers; handed to its listener.
     */
    public int getOptionMode() {
        return mOptionMode;
    }

    /**
     * Hides the "add log" option.
     */
    public void goneLog() {
        mLog.setVisibility(GONE);
    }

    public void setVoiceInputVisible(boolean visible) {
        mVoiceInput.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the row of attachment options (video, file, mail, dudu).
     */
    public void setAttachmentLtVisibility(int visibility) {
        mAttachmentLayout.setVisibility(visibility);
    }
}
