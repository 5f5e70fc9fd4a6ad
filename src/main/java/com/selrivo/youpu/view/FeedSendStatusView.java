/*
 * Shows a banner for a feed send result. Status 0 shows a fail message with a close button; any
 * other value shows a success message. The status comes from a styleable attribute or from
 * setStatus. Tapping any of the three views hides the banner, after passing fail or success taps
 * to the listener. Each time the banner becomes visible it schedules itself to hide after 5
 * seconds.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.AppResources;
import com.selrivo.youpu.R;

public class FeedSendStatusView extends LinearLayout implements View.OnClickListener {
    private View rootView;
    private TextView failView;
    private TextView successView;
    private ImageView closeView;
    /**
     * 0 means failure; any other value means success.
     */
    private int status=0;//默认显示失败

    private FeedStatusListener statusListener;

    public FeedSendStatusView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public FeedSendStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated here, before onFinishInflate looks up its views.
        LayoutInflater.from(context).inflate(R.layout.layout_feed_send_fail, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FeedStatusViewClickListener);
        // Attribute at index 0 of the styleable array, default 0.
        status = a.getInt(0, 0);
        a.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // refreshStatusViews needs these lookups. onFinishInflate runs when this view is inflated
        // from XML; the one-argument constructor calls it itself.
        rootView = findViewById(R.id.root);
        failView = (TextView) findViewById(R.id.tv_send_fail);
        successView = (TextView) findViewById(R.id.tv_send_success);
        closeView = (ImageView) findViewById(R.id.iv_close);
        failView.setOnClickListener(this);
        successView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        refreshStatusViews();
    }

    /**
     * Needs the views bound in onFinishInflate. Both states use the same background; only the
     * visible views differ.
     */
    public void refreshStatusViews() {
        if (status == 0) {
            rootView.setBackgroundColor(getResources().getColor(R.color.color_fa4f52));
            failView.setVisibility(VISIBLE);
            closeView.setVisibility(VISIBLE);
            successView.setVisibility(GONE);
        }else{
            rootView.setBackgroundColor(getResources().getColor(R.color.color_fa4f52));
            failView.setVisibility(GONE);
            closeView.setVisibility(GONE);
            successView.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close://close
                this.setVisibility(GONE);
                break;
            case R.id.tv_send_fail:
                if(statusListener!=null){
                    statusListener.onFailClick();
                }
                this.setVisibility(GONE);
                break;
            case R.id.tv_send_success:
                if(statusListener!=null){
                    statusListener.onSuccessClick();
                }
                this.setVisibility(GONE);
                break;
        }
        return;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    public void setFeedStatusViewClickListener(FeedStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Updates the displayed views at once; it does not change visibility.
     */
    public void setStatus(int status) {
        this.status = status;
        refreshStatusViews();
    }

    public interface FeedStatusListener {
        void onFailClick();

        void onSuccessClick();
    }
}
